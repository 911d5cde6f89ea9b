/*
 * Builds and drives a controller-picking panel that is inflated into a host FrameLayout over the
 * game screen. initView inflates the layout once, wires the click and search listeners, and pages
 * three MyControllerFragment instances (recommend at page 0, mine at 1, collection at 2) through a
 * pager that cannot be swiped; later calls reuse the same views and fragments with a fresh
 * adapter. The fragments report choices back through selectBean and the on...Selected callbacks,
 * which store the chosen bean per tab and in currentBean; the use, upload and bind buttons read
 * those fields. resetState detaches the panel, removes the activity's fragments and clears the
 * stored choices, so initView must run again before the panel is shown. The context must be a
 * FragmentActivity, and game actions run only when it is a BaseGamePlayActivity.
 */
package com.calnelor.cloudgame.gameplay;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import app.kad.sdk.ApiManager;
import app.kad.sdk.UploadControllerDialog;
import app.kad.sdk.UploadControllerRequest;
import app.kad.sdk.LogUtil;
import app.kad.sdk.HintDialog;
import app.kad.sdk.ResUtil;
import app.kad.sdk.DialogUtil;
import app.kad.sdk.BindGameRequest;
import app.kad.sdk.ResultCallback;
import app.kad.sdk.ApiError;

import com.calnelor.cloudgame.bean.BaseModel;
import com.calnelor.cloudgame.bean.HintDialogBean;
import com.calnelor.cloudgame.http.bean.MyControllerBean;
import com.calnelor.cloudgame.widget.ScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置pc控制器
 */
public class ConfigPCController implements View.OnClickListener {

    public final FrameLayout container;
    /**
     * Null until the first initView; once set, later initView calls take the reuse branch instead
     * of inflating again.
     */
    public View rootView;
    public final Context context;

    public ImageView settingIcon;
    public ImageView collectionIcon;
    public ImageView mineIcon;
    public TextView recommendText;
    public TextView mineText;
    public TextView collectionText;
    public LinearLayout recommendWrap;
    public LinearLayout mineWrap;
    public LinearLayout collectionWrap;
    public EditText searchEdit;
    public ImageView searchClearIcon;
    public MyControllerFragment mineFragment;
    public MyControllerFragment recommendFragment;
    public MyControllerFragment collectionFragment;

    /**
     * Last bean chosen on each tab, filled by selectBean; mineBean is cleared on every tab switch,
     * so the upload and use actions on the mine tab need a fresh choice.
     */
    public MyControllerBean mineBean;
    public MyControllerBean collectionBean;
    public MyControllerBean recommendBean;
    /**
     * Last bean passed to selectBean on any tab; the bind row and bindGame read it.
     */
    public MyControllerBean currentBean;
    public ScrollViewPager viewPager;
    /**
     * Raw list built on the first initView in page order; searchItem and uploadController index it
     * with the pager's current item and cast the entry to MyControllerFragment.
     */
    public List fragments;
    public View bottomLayout;
    /**
     * Set by hideBottom and read by the mine and collection tab switches; the recommend tab
     * ignores it and always shows the bottom bar.
     */
    public boolean bottomHidden = false;
    public TextView useText;
    public LinearLayout addMyWrap;
    public LinearLayout uploadWrap;
    public View selectLayout;
    /**
     * Held while an upload dialog is open so showUploadDialog can skip a second one; each dialog
     * callback sets it back to null.
     */
    public UploadControllerDialog dialog;


    /**
     * Only stores the references; no views or fragments exist until initView is called.
     */
    public ConfigPCController(Context context, FrameLayout container) {
        this.context = context;
        this.container = container;
    }

    /**
     * 初始化
     */
    public void initView() {
        // First call builds everything; a later call only rebuilds the adapter, because resetState
        // set the adapter to null and removed the fragments from the manager.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_pc_controller, container, false);

            rootView.findViewById(R.id.id_close).setOnClickListener(this);

            collectionText = rootView.findViewById(R.id.id_collection);
            collectionText.setOnClickListener(this);
            settingIcon = rootView.findViewById(R.id.id_key_setting_img);
            collectionIcon = rootView.findViewById(R.id.id_key_collection_img);
            mineIcon = rootView.findViewById(R.id.id_key_mine_img);
            recommendWrap = rootView.findViewById(R.id.id_key_wrap_recommend);
            recommendWrap.setOnClickListener(this);
            mineWrap = rootView.findViewById(R.id.id_key_wrap_mine);
            collectionWrap = rootView.findViewById(R.id.id_key_wrap_collection);
            mineWrap.setOnClickListener(this);
            collectionWrap.setOnClickListener(this);
            mineText = rootView.findViewById(R.id.id_my);
            recommendText = rootView.findViewById(R.id.id_recommend);
            mineText.setOnClickListener(this);
            recommendText.setOnClickListener(this);
            searchEdit = rootView.findViewById(R.id.search_txt);
            searchClearIcon = rootView.findViewById(R.id.search_txt_del);
            searchClearIcon.setOnClickListener(this);
            viewPager = rootView.findViewById(R.id.id_viewpager);
            // Pages change only through the tab clicks, which call setCurrentItem directly.
            viewPager.setCanScroll(false);

            fragments = new ArrayList<>();
            // Each fragment gets its page type and a back-reference, so selections made inside it
            // reach this object.
            mineFragment = MyControllerFragment.newInstance(1);
            mineFragment.setConfigPCController(this);

            recommendFragment = MyControllerFragment.newInstance(0);
            recommendFragment.setConfigPCController(this);
            collectionFragment = MyControllerFragment.newInstance(2);
            collectionFragment.setConfigPCController(this);

            // The order of these adds fixes the page positions (0 recommend, 1 mine, 2 collection)
            // that onClick and selectBean compare against getCurrentItem.
            fragments.add(recommendFragment);
            fragments.add(mineFragment);
            fragments.add(collectionFragment);
            ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(((FragmentActivity) context).getSupportFragmentManager(), fragments);
            viewPager.setAdapter(viewPagerAdapter);
            // The limit equals the page count (3), so all pages stay created and switching tabs
            // does not rebuild them.
            viewPager.setOffscreenPageLimit(fragments.size());

            bottomLayout = rootView.findViewById(R.id.id_layout_bottom);
            useText = rootView.findViewById(R.id.id_use_controller);
            useText.setOnClickListener(this);
            addMyWrap = rootView.findViewById(R.id.id_add_my);
            addMyWrap.setOnClickListener(this);
            uploadWrap = rootView.findViewById(R.id.id_key_upload);
            uploadWrap.setOnClickListener(this);
            selectLayout = rootView.findViewById(R.id.id_select_layout);

            if (context instanceof BaseGamePlayActivity){
                // The bind row is hidden only when the activity's gameId is 1 and its gameName is
                // empty; when the context is not a game activity the layout's own visibility is
                // kept.
                if (((BaseGamePlayActivity) context).gameId == 1  && TextUtils.isEmpty(((BaseGamePlayActivity) context).gameName)){
                    rootView.findViewById(R.id.layout_bind).setVisibility(View.GONE);
                }else {
                    rootView.findViewById(R.id.layout_bind).setVisibility(View.VISIBLE);
                }
            }

            rootView.findViewById(R.id.id_select_keyboard).setOnClickListener(this);
            rootView.findViewById(R.id.id_select_handle).setOnClickListener(this);
            rootView.findViewById(R.id.layout_bind).setOnClickListener(this);

            // A view that still has a parent cannot be added to another one, so any earlier parent
            // is detached before addView.
            if (rootView.getParent() != null){
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
            container.addView(rootView);

            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The clear icon appears once the trimmed text is non-empty and hides when it
                    // trims to nothing; typing only spaces keeps it hidden.
                    if (s.toString().trim().length() > 0 && searchClearIcon.getVisibility() == View.GONE) {
                        searchClearIcon.setVisibility(View.VISIBLE);
                    } else if (s.toString().trim().length() == 0) {
                        searchClearIcon.setVisibility(View.GONE);
                    }
                }
            });
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the search key filters the list and toggles the soft keyboard;
                    // returning false leaves the event unconsumed for default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchItem(v.getText().toString().trim());
                        //切换软键盘显示状态
                        ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    return false;
                }
            });
            // Every open lands on the recommend tab, which also clears the search text and any
            // fragment selection.
            showRecommendTab();
        } else {
            List<Fragment> fragmentList = new ArrayList<>();

            fragmentList.add(recommendFragment);
            fragmentList.add(mineFragment);
            fragmentList.add(collectionFragment);
            // Back-references are set again on the same fragment objects before they are handed to
            // a new adapter.
            recommendFragment.setConfigPCController(this);
            mineFragment.setConfigPCController(this);
            collectionFragment.setConfigPCController(this);
            ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(((FragmentActivity) context).getSupportFragmentManager(), fragmentList);
            viewPager.setAdapter(viewPagerAdapter);
            viewPager.setOffscreenPageLimit(fragmentList.size());

            if (rootView.getParent() != null){
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
            container.addView(rootView);
            showRecommendTab();
        }


    }

    /**
     * Returns early while a dialog is showing, so repeated taps do not stack dialogs.
     */
    public final void showUploadDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // The dialog is built around mineBean; on confirm its data is cast to String and used as
        // the uploaded controller's name.
        dialog = new UploadControllerDialog(context, mineBean, UploadControllerDialog.MODE_UPLOAD, new UploadControllerDialog.OnDialogListener() {

            @Override
            public void onConfirm(Object data) {
                dialog = null;
                uploadController(mineBean, (String) data);
            }

            @Override
            public void onNegative(Object data) {
                dialog = null;
            }

            @Override
            public void onCancel() {
                dialog = null;
            }
        });
        DialogUtil.showDialog(dialog);
    }

    /**
     * On success the bean is marked with verifyStatus 1, which startUpload then treats as under
     * review, and takes the new name; a failure only shows the server's message.
     */
    public final void uploadController(MyControllerBean bean, String name) {
        UploadControllerRequest uploadControllerRequest = new UploadControllerRequest();
        uploadControllerRequest.fileId = bean.controllerID;
        uploadControllerRequest.name = name;
        ApiManager.getInstance().getApiService().uploadController(uploadControllerRequest).enqueue(new ResultCallback() {
            @Override
            public void onSuccess(BaseModel data) {
                bean.verifyStatus = 1;
                bean.controllerName = name;
                // Refreshes the fragment of the page shown when the response arrives, so the
                // renamed bean is redrawn.
                MyControllerFragment fragment = (MyControllerFragment) fragments.get(viewPager.getCurrentItem());
                fragment.notifyData();

                Toast.makeText(context, "上传成功", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(ApiError error) {
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both the icon wrapper and the text label of a tab route to the same tab switch.
        int viewId = v.getId();
        if (viewId == R.id.id_close) {
            //关闭
            resetState();
        } else if (viewId == R.id.id_key_wrap_mine || viewId == R.id.id_my) {
            //切我的
            showMineTab();
        } else if (viewId == R.id.id_key_wrap_collection || viewId == R.id.id_collection) {
            //切收藏
            showCollectionTab();
        } else if (viewId == R.id.id_key_wrap_recommend || viewId == R.id.id_recommend) {
            //切推荐
            showRecommendTab();
        } else if (viewId == R.id.id_use_controller){
            //使用
            if (context instanceof BaseGamePlayActivity){
                // The page index picks which stored bean is applied and is passed as its type; for
                // example, on page 2 collectionBean is applied with 2.
                if (viewPager.getCurrentItem() == 1){
                    //我的
                    ((BaseGamePlayActivity) context).applyController(mineBean, 1);
                }else if (viewPager.getCurrentItem() == 0){
                    //推荐
                    ((BaseGamePlayActivity) context).applyController(recommendBean, 0);
                }else if (viewPager.getCurrentItem() == 2){
                    //收藏
                    ((BaseGamePlayActivity) context).applyController(collectionBean, 2);
                }
            }
            // The panel closes after the use button even when the context is not a game activity
            // and nothing was applied.
            resetState();
        } else if (viewId == R.id.id_add_my){
            //显示添加方式选择
            selectLayout.setVisibility(View.VISIBLE);
        } else if (viewId == R.id.id_select_keyboard) {
            // Hides the chooser and closes the panel before asking the activity to open the
            // keyboard or handle editor.
            selectLayout.setVisibility(View.GONE);
            resetState();
            if (context instanceof BaseGamePlayActivity) {
                ((BaseGamePlayActivity) context).showKeyboardMenu();
            }
        } else if (viewId == R.id.id_select_handle) {
            selectLayout.setVisibility(View.GONE);
            resetState();
            if (context instanceof BaseGamePlayActivity) {
                ((BaseGamePlayActivity) context).showHandleMenu();
            }
        } else if (viewId == R.id.search_txt_del){
            //清除搜索内容
            searchEdit.setText("");
            // setText("") fires afterTextChanged, which hides the clear icon; the empty key is
            // then passed to the current page's search.
            searchItem("");
        } else if (viewId == R.id.id_key_upload){
            //上传
            startUpload();
        } else if (viewId == R.id.layout_bind) {//绑定游戏
            // With nothing chosen, a one-button hint is shown whose click is ignored, and no
            // request is made.
            if (currentBean == null) {
                String title = ResUtil.getString(R.string.tip);
                String text = ResUtil.getString(R.string.bind_game_tip);
                String confirm = ResUtil.getString(R.string.confirm);


                HintDialogBean bean = new HintDialogBean(title, text, true, confirm);

                HintDialog hintDialog = new HintDialog(bean, dialogView -> ignoreClick(dialogView));
                hintDialog.show(context);
                return;
            }

            // 2 为取消绑定，1 为绑定
            int operation = ((BaseGamePlayActivity) context).isCurrentController(currentBean) ? 2 : 1;
            // A null gameName becomes an empty string so the title formatting never receives null;
            // from here the context must be a BaseGamePlayActivity, since it is cast without a
            // check.
            String gameName = ((BaseGamePlayActivity) context).gameName == null ? "" : ((BaseGamePlayActivity) context).gameName;
            int gameId = ((BaseGamePlayActivity) context).gameId;
            // The title resource follows the operation, and the body text is set only for binding;
            // unbinding shows the title alone.
            String title = String.format(ResUtil.getString(operation == 2 ? R.string.cancel_bind_game_title : R.string.bind_game_title), gameName);
            String text = operation == 2 ? "" : ResUtil.getString(R.string.bind_game_content);
            String cancel = ResUtil.getString(R.string.cancel);
            String confirm = ResUtil.getString(R.string.confirm);


            HintDialogBean bean = new HintDialogBean(title, text, "", cancel, confirm);

            // The dialog's click goes to onBindConfirm, which starts the request only for the
            // confirm button.
            HintDialog hintDialog = new HintDialog(bean, dialogView -> onBindConfirm(gameId, operation, dialogView));
            hintDialog.show(context);
        }

    }

    /**
     * Empty click target for the one-button hint dialog; the dialog handles its own dismissal, if
     * any.
     */
    public static void ignoreClick(View view) {

    }

    /**
     * Three outcomes: no bean chosen on the mine tab gives a toast, verifyStatus 1 gives an
     * under-review toast, and any other state opens the upload dialog.
     */
    public final void startUpload() {
        if (mineBean == null){
            Toast.makeText(context, "请先选择按键后再上传", Toast.LENGTH_SHORT).show();
        }else if (mineBean.verifyStatus == 1){
            Toast.makeText(context, "审核中，无法再次发起上传", Toast.LENGTH_SHORT).show();
        }else {
            showUploadDialog();
        }
    }

    /**
     * Delegates to the fragment of the current page, so the key filters only the visible tab.
     */
    public final void searchItem(String key){
        MyControllerFragment fragment = (MyControllerFragment) fragments.get(viewPager.getCurrentItem());
        fragment.searchItem(key);
    }

    public final void showCollectionTab() {
        // Clears the mine choice, the search text and every fragment's selection before switching;
        // collectionBean is kept, so the use button stays enabled if a collection bean was chosen
        // earlier.
        mineBean = null;
        searchEdit.setText("");
        clearFragmentSelection();
        viewPager.setCurrentItem(2, false);
        mineText.setTextColor(context.getResources().getColor(R.color.color_FF79A6B6));
        collectionText.setTextColor(context.getResources().getColor(R.color.color_FF14D6FF));
        recommendText.setTextColor(context.getResources().getColor(R.color.color_FF79A6B6));
        // The collection tab hides both the add and upload actions; the mine tab shows both, and
        // the recommend tab shows only add.
        addMyWrap.setVisibility(View.GONE);
        uploadWrap.setVisibility(View.GONE);
        useText.setText(R.string.use);
        mineIcon.setImageResource(R.mipmap.key_unchecked_mine);
        collectionIcon.setImageResource(R.mipmap.key_checked_collection);
        settingIcon.setImageResource(R.mipmap.key_unchecked_setting);
        if (bottomHidden) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }

        updateUseButton(collectionBean);
    }

    public final void showMineTab() {
        // Because mineBean is nulled here, updateUseButton at the end always disables the use
        // button on this tab until selectBean stores a new bean.
        mineBean = null;
        searchEdit.setText("");
        clearFragmentSelection();
        viewPager.setCurrentItem(1, false);
        mineText.setTextColor(context.getResources().getColor(R.color.color_FF14D6FF));
        collectionText.setTextColor(context.getResources().getColor(R.color.color_FF79A6B6));
        recommendText.setTextColor(context.getResources().getColor(R.color.color_FF79A6B6));
        addMyWrap.setVisibility(View.VISIBLE);
        uploadWrap.setVisibility(View.VISIBLE);
        useText.setText(R.string.use);
        mineIcon.setImageResource(R.mipmap.key_checked_mine);
        collectionIcon.setImageResource(R.mipmap.key_unchecked_collection);
        settingIcon.setImageResource(R.mipmap.key_unchecked_setting);
        if (bottomHidden) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }

        updateUseButton(mineBean);
    }

    public final void showRecommendTab() {
        mineBean = null;
        searchEdit.setText("");
        clearFragmentSelection();
        viewPager.setCurrentItem(0, false);
        recommendText.setTextColor(context.getResources().getColor(R.color.color_FF14D6FF));
        collectionText.setTextColor(context.getResources().getColor(R.color.color_FF79A6B6));
        mineText.setTextColor(context.getResources().getColor(R.color.color_FF79A6B6));
        addMyWrap.setVisibility(View.VISIBLE);
        uploadWrap.setVisibility(View.GONE);
        useText.setText(R.string.use);
        mineIcon.setImageResource(R.mipmap.key_unchecked_mine);
        collectionIcon.setImageResource(R.mipmap.key_unchecked_collection);
        settingIcon.setImageResource(R.mipmap.key_checked_setting);
        // Unlike the other tabs, the bottom bar is shown here regardless of bottomHidden.
        bottomLayout.setVisibility(View.VISIBLE);

        updateUseButton(recommendBean);
    }

    public final void updateUseButton(MyControllerBean bean) {
        // A null bean disables the use button and makes it unclickable; any bean enables it.
        if (bean == null){
            useText.setClickable(false);
            useText.setEnabled(false);
        }else {
            useText.setClickable(true);
            useText.setEnabled(true);
        }
    }

    /**
     * 关闭面板并以类型 1 应用控制器
     */
    public void onRecommendSelected(MyControllerBean bean) {
        // Closes the panel first, then asks the activity to apply the bean.
        resetState();
        if (context instanceof BaseGamePlayActivity) {
            ((BaseGamePlayActivity) context).applyController(bean, 1);
        }
    }

    /**
     * 关闭面板并应用控制器
     */
    public void onMineSelected(MyControllerBean bean, int view_type) {
        resetState();
        if (context instanceof BaseGamePlayActivity) {
            ((BaseGamePlayActivity) context).applyController(bean, view_type);
        }
    }

    /**
     * 通知页面选中了控制器
     */
    public void onBeanSelected(MyControllerBean bean, int view_type) {
        // The bean must be non-null because its controllerID and controllerType are read and
        // handed to the activity.
        if (context instanceof BaseGamePlayActivity) {
            ((BaseGamePlayActivity) context).setControllerIds(bean.controllerID, bean.controllerType);
        }
    }

    public void hideBottom() {
        // The flag is kept even before initView; the next mine or collection tab switch applies
        // it, and resetState clears it.
        bottomHidden = true;
        if (bottomLayout != null) {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 清除 fragment 现有的选中状态
     */
    public final void clearFragmentSelection() {
        // Each null check skips a fragment that has not been created yet; existing ones get -1.
        if (recommendFragment != null) {
            recommendFragment.setSelectedPosition(-1);
        }
        if (collectionFragment != null) {
            collectionFragment.setSelectedPosition(-1);
        }
        if (mineFragment != null) {
            mineFragment.setSelectedPosition(-1);
        }
    }

    /**
     * 重置状态
     */
    public void resetState() {
        // Detaches the panel, removes the fragments, drops the adapter, then clears the stored
        // choices and bottomHidden; afterwards initView is needed to show the panel again.
        container.removeView(rootView);
        // The removal covers all fragments the activity's support manager holds, not only the
        // three pages.
        List<Fragment> list = ((FragmentActivity) context).getSupportFragmentManager().getFragments();
        // With no fragments in the manager, only the adapter is dropped.
        if (list == null || list.size() == 0) {
            viewPager.setAdapter(null);
        } else {
            FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : list) {
                fragmentTransaction.remove(fragment);
            }
            // commitAllowingStateLoss does not throw if the activity state was already saved, at
            // the cost that the removal may be lost on restore.
            fragmentTransaction.commitAllowingStateLoss();
            viewPager.setAdapter(null);
        }

        mineBean = null;
        collectionBean = null;
        searchEdit.setText("");
        recommendBean = null;
        currentBean = null;
        bottomHidden = false;
    }

    public void showSelectLayout(){
        // Opens the add-method chooser without going through the add button.
        selectLayout.setVisibility(View.VISIBLE);
    }

    /** With no panel built yet there is nothing to refresh. */
    public void refreshRecommend() {
        if (recommendFragment != null) {
            recommendFragment.notifyData();
        }
    }

    /**
     * Pager adapter over a raw list; a null list reports zero pages, and getItem casts each entry
     * to Fragment.
     */
    public static class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * 与ViewPager绑定的List
         */
        public final List fragmentList;

        /**
         * @param fm               FragmentManager
         * @param fragmentList     与ViewPager绑定的List
         */
        public ViewPagerAdapter(FragmentManager fm, List fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public int getCount() {
            if (fragmentList == null) {
                return 0;
            }
            return fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragmentList.get(position);
        }
    }

    /**
     * 记录当前页选中的控制器
     */
    public void selectBean(MyControllerBean bean) {
        // Null beans are ignored, and a bean is recorded only while the panel is attached to a
        // parent; any exception is logged instead of reaching the caller.
        if (bean == null) {
            return;
        }
        try {
            if (rootView.getParent() != null && viewPager != null) {
                // The current page decides which tab field stores the bean, mirroring the use
                // button's mapping.
                if (viewPager.getCurrentItem() == 1) {
                    //我的
                    mineBean = bean;
                } else if (viewPager.getCurrentItem() == 0) {
                    //推荐
                    recommendBean = bean;
                } else if (viewPager.getCurrentItem() == 2) {
                    //收藏
                    collectionBean = bean;
                }
                currentBean = bean;
                // Marks the new bean as selected; the flag on a previously chosen bean is not
                // touched here.
                currentBean.isSelected = true;

                if (context instanceof BaseGamePlayActivity){
                    TextView text = rootView.findViewById(R.id.tv_bind);
                    // The bind label shows the unbind text when the activity reports this bean as
                    // its current controller (operation 2), otherwise the bind text.
                    int operation = ((BaseGamePlayActivity) context).isCurrentController(bean) ? 2 : 1;
                    text.setText(ResUtil.getString(operation == 2 ? R.string.cancel_bind_game : R.string.bind_game));
                }

                updateUseButton(bean);
            }
        } catch (Exception e) {
            LogUtil.printException(e);
        }
    }


    public final void onBindConfirm(int gameId, int operation, View v) {
        int id = v.getId();
        // Only the confirm button starts the request; any other button in the dialog does nothing
        // here.
        if (id == R.id.tv_sure) {
            bindGame(gameId, operation);
        }
    }


    public final void bindGame(int gameId, int operation){
        BindGameRequest bindRequest = new BindGameRequest();
        // The request uses whichever controller is current when confirm is pressed. It does not
        // use the controller that was current when the dialog opened. The answer is for that one.
        final MyControllerBean bound = currentBean;
        // currentBean must be non-null here; its id and type identify the controller in the
        // request.
        bindRequest.keyboard_id = currentBean.controllerID;
        bindRequest.keyboard_type = currentBean.controllerType;
        bindRequest.game_id = gameId;
        bindRequest.do_operation = operation;

        ApiManager.getInstance().getApiService().bindGame(bindRequest).enqueue(new ResultCallback() {

            @Override
            public void onSuccess(BaseModel data) {
                LogUtil.d("abc_fix", "bindGame success operation--->" + operation);
                ((BaseGamePlayActivity) context).onControllerBound(bound, operation);
                // After binding (1) the label switches to the unbind text; after unbinding (2) it
                // returns to the bind text.
                TextView text = rootView.findViewById(R.id.tv_bind);
                // 绑定成功后显示取消绑定
                text.setText(ResUtil.getString(operation == 1 ? R.string.cancel_bind_game : R.string.bind_game));
            }

            @Override
            public void onFailure(ApiError error) {
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    public boolean checkBindable(int viewPagerPosition) {
        if (context instanceof BaseGamePlayActivity) {
            // Delegates to the activity with the pager position; when the context is not a game
            // activity the answer is false.
            return ((BaseGamePlayActivity) context).isControllerBound(viewPagerPosition);
        }

        return false;
    }


    /**
     * Removes the character before the cursor rather than the last one; for example "abc" with the
     * cursor at 2 becomes "ac".
     */
    public void deleteLastChar() {
        if (searchEdit == null) {
            return;
        }

        String inputStr = searchEdit.getText().toString();
        if (!TextUtils.isEmpty(inputStr)) {
            int selectionIndex = searchEdit.getSelectionStart();
            // A cursor at 0, or -1 when there is no selection, leaves the text unchanged.
            if (selectionIndex > 0) {
                searchEdit.getText().delete(selectionIndex - 1, selectionIndex);
            }

        }
    }
}
