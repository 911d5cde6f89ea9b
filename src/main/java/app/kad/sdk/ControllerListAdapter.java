/*
 * Drives a paged, refreshable list of controller entries for a fragment. It builds list and search
 * requests that carry the adapter's type, and it handles row actions: collect, like, rename,
 * delete and showing a controller in game. Row actions call back into the owning fragment, whose
 * casts require it to be a MyControllerFragment, and into the game-play activity's presenter.
 * selectedIndex is shared state: applyThumbnail and selectCurrent read it, while reloads, likes,
 * collects and deletes reset it to -1 before the list redraws.
 */
package app.kad.sdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnelor.cloudgame.BaseFragment;
import com.calnelor.cloudgame.application.CloudGameApplication;
import com.calnelor.cloudgame.bean.BaseModel;
import com.calnelor.cloudgame.gameplay.BaseGamePlayActivity;
import com.calnelor.cloudgame.gameplay.MyControllerFragment;
import com.calnelor.cloudgame.gameplay.R;
import com.calnelor.cloudgame.http.bean.MyControllerBean;
import com.calnelor.cloudgame.http.model.BaseListModel;
import com.calnelor.cloudgame.http.model.MyControllerListModel;
import com.calnelor.cloudgame.refresh.RefreshRecyclerPage;

import retrofit2.Call;

import java.io.Serializable;

public class ControllerListAdapter extends RefreshRecyclerPage
{
    /**
     * List variant sent with every list and search request and passed to the presenter. Type 0 has
     * no empty-state click action or image, only type 1 shows empty text, and type 2 has no empty
     * image and drops rows that become uncollected.
     */
    public final int type;
    /**
     * Only ever written here as null, together with selectedIndex, after a delete succeeds.
     */
    public ControllerViewHolder selectedController = null;
    /**
     * Position of the selected row in getItems(), or -1 for none; applyThumbnail range-checks it,
     * selectCurrent does not.
     */
    public int selectedIndex = -1;
    /**
     * Set while a collect request is in flight so that further toggleCollect calls return at once;
     * it is cleared on both success and error.
     */
    public boolean requesting = false;
    
    public ControllerListAdapter(BaseFragment fragment, int type) {
        super(fragment, false, true);
        this.type = type;
    }
    
    /**
     * Stores the index without any range check, then redraws the list.
     */
    public void selectIndex(final int index) {
        this.selectedIndex = index;
        this.notifyDataChanged();
    }
    
    public int getSelectedIndex() {
        return this.selectedIndex;
    }
    
    @Override
    public ControllerViewHolder createViewHolder(final ViewGroup parent, final int viewType) {
        // Passing false for attach gives the row the parent's layout params but leaves adding the
        // view to the RecyclerView.
        final View view = LayoutInflater.from(this.fragment.getContext()).inflate(R.layout.item_pc_controller_list, parent, false);
        return new ControllerViewHolder(view, this.type, this);
    }
    
    @Override
    public int getItemType(final Serializable item) {
        // Every item is cast to MyControllerBean, so any other Serializable fails here; every bean
        // maps to view type 0, so one row layout serves the whole list.
        return this.getItemType((MyControllerBean) item);
    }
    
    public int getItemType(final MyControllerBean bean) {
        return 0;
    }
    
    @Override
    public View.OnClickListener getEmptyClickListener() {
        // Type 0 lists get no empty-state click; the other types route the click to the fragment's
        // add flow.
        return (this.type == 0) ? null : new View.OnClickListener() {
            public void onClick(final View v) {
                ControllerListAdapter.this.onAddClicked(v);
            }
        };
    }
    
    @Override
    public String getEmptyText() {
        return (this.type == 1) ? CloudGameApplication.getInstance().getString(R.string.add_my_controller) : "";
    }
    
    private void onAddClicked(final View view) {
        ((MyControllerFragment)this.fragment).addController();
    }
    
    @Override
    public int getEmptyImageRes() {
        // A value of 0 means no empty image, which applies to types 0 and 2.
        return (this.type == 0 || this.type == 2) ? 0 : R.mipmap.icon_no_my_controller;
    }
    
    @Override
    public void onRequestStart() {
        // Drops the selection before each reload so that an old index cannot point at a row of the
        // new data.
        this.selectedIndex = -1;
    }
    
    @Override
    public void onViewInflated() {
    }
    
    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this.fragment.getContext());
    }
    
    @Override
    public void onModelLoaded(final BaseListModel model) {
        // Both load hooks narrow the model to MyControllerListModel for the overridable methods
        // below, which do nothing in this class.
        this.onListRefreshed((MyControllerListModel) model);
    }
    
    @Override
    public void onPostLoad(final BaseListModel model) {
        this.onDataLoaded((MyControllerListModel) model);
    }
    
    public void onListRefreshed(final MyControllerListModel model) {
    }
    
    public void onDataLoaded(final MyControllerListModel model) {
    }
    
    @Override
    public Call createListRequest(final boolean refresh, final int page, final int pageSize) {
        // Page and pageSize pass straight through, and the adapter's type is the third argument.
        return ApiManager.getInstance().getApiService().listControllers(page, pageSize, this.type);
    }
    
    @Override
    public Call createSearchRequest(final boolean refresh, final int page, final int pageSize, final String query) {
        return ApiManager.getInstance().getApiService().searchControllers(page, pageSize, this.type, query);
    }
    
    public void editItem(final MyControllerBean bean) {
        ((MyControllerFragment)this.fragment).editController(bean);
    }
    
    public void previewItem(final MyControllerBean bean, final int type) {
        ((MyControllerFragment)this.fragment).previewController(bean, type);
    }
    
    public void editItemAt(final MyControllerBean bean, final int index) {
        ((MyControllerFragment)this.fragment).editController(bean, index);
    }
    
    public void showInGame(final View view, final MyControllerBean bean) {
        final BitmapCallback bitmapCallback = new BitmapCallback() {
            @Override
            public void onBitmapReady(final MyControllerBean bean, final Bitmap bitmap) {
                ControllerListAdapter.this.applyThumbnail(view, bean, bitmap);
            }
        };
        // Acts only when the host is a game-play activity. controllerType 0 goes to
        // updateController, 1 goes to showController, and any other value does nothing. Both calls
        // pass this list's type and the fixed argument 2, and the bitmap they deliver goes through
        // applyThumbnail.
        if (this.fragment.getContext() instanceof BaseGamePlayActivity) {
            if (bean.controllerType == 0) {
                ((BaseGamePlayActivity)this.fragment.getContext()).getPresenter().updateController(bean, this.type, 2, bitmapCallback);
            }
            else if (bean.controllerType == 1) {
                ((BaseGamePlayActivity)this.fragment.getContext()).getPresenter().showController(bean, this.type, 2, bitmapCallback);
            }
        }
    }
    
    /**
     * Caches the bitmap under controllerID even when the bean is not selected. The row image is
     * set only when the selected item equals the bean; with no selection (-1, after a tab switch,
     * a load, a like or a collect) the bitmap is only cached.
     */
    private void applyThumbnail(final View view, final MyControllerBean bean, final Bitmap bitmap) {
        BitmapCache.getInstance().put(bean.controllerID, bitmap);
        // The match relies on MyControllerBean.equals, so the bean must still sit at the selected
        // position when the bitmap arrives.
        if (this.selectedIndex >= 0 && this.selectedIndex < this.getItems().size() && ((MyControllerBean)this.getItems().get(this.selectedIndex)).equals(bean)) {
            final ImageView imageView = view.findViewById(R.id.iv_thumb);
            imageView.setImageBitmap(bitmap);
            this.notifyDataChanged();
        }
    }
    
    public void toggleCollect(final MyControllerBean bean, final int type) {
        if (this.requesting) {
            return;
        }
        this.requesting = true;
        final CollectRequest request = new CollectRequest();
        request.fileId = bean.controllerID;
        // Asks for the opposite of the current state; the bean itself flips only after the server
        // reports success.
        request.isColl = !bean.isCollection;
        ApiManager.getInstance().getApiService().collectFile(request).enqueue(new ResultCallback() {
            @Override
            public void onSuccess(final BaseModel baseModel) {
                // The flip happens before the posted Runnable and the toast run, so both read the
                // new state. For example, an uncollected bean becomes collected, stays in the
                // list, and gets the success text for collecting.
                bean.isCollection = !bean.isCollection;
                ControllerListAdapter.this.requesting = false;
                ControllerListAdapter.this.selectedIndex = -1;
                // The removal and the redraw run together in the posted Runnable; in a type 2
                // list, a bean that is now uncollected is removed.
                HandlerUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        if (type == 2 && !bean.isCollection) {
                            ControllerListAdapter.this.getItems().remove(bean);
                        }
                        ControllerListAdapter.this.notifyDataChanged();
                    }
                });
                Toast.makeText(ControllerListAdapter.this.fragment.getContext(), (bean.isCollection ? "收藏成功" : "取消收藏成功"), Toast.LENGTH_SHORT).show();
            }
            
            @Override
            public void onError(final ApiError error) {
                ControllerListAdapter.this.requesting = false;
                Toast.makeText(ControllerListAdapter.this.fragment.getContext(), "收藏失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    public void likeItem(final MyControllerBean bean, final int position) {
        final LikeRequest likeRequest = new LikeRequest();
        likeRequest.fileId = bean.controllerID;
        likeRequest.isLike = true;
        // Always sends isLike true. Unlike toggleCollect, it does not check requesting, and each
        // success adds one to thumbUpNum, so 4 becomes 5.
        ApiManager.getInstance().getApiService().likeFile(likeRequest).enqueue(new ResultCallback() {
            @Override
            public void onSuccess(final BaseModel baseModel) {
                bean.isLike = true;
                bean.thumbUpNum++;
                ControllerListAdapter.this.selectedIndex = -1;
                ControllerListAdapter.this.notifyDataChanged();
                Toast.makeText(ControllerListAdapter.this.fragment.getContext(), "点赞成功", Toast.LENGTH_SHORT).show();
            }
            
            @Override
            public void onError(final ApiError error) {
                Toast.makeText(ControllerListAdapter.this.fragment.getContext(), "点赞失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    public void showDeleteDialog(final MyControllerBean bean) {
        final ConfirmDialogBuilder.OnConfirmClickListener onClickListener = new ConfirmDialogBuilder.OnConfirmClickListener() {
            @Override
            public void onClick(final View view) {
                // When canDeleteController returns true for this id, the toast is shown and no
                // delete request is sent.
                if (((MyControllerFragment)ControllerListAdapter.this.fragment).canDeleteController(bean.controllerID)) {
                    Toast.makeText(ControllerListAdapter.this.fragment.getContext(), "正在使用，删除失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                ApiManager.getInstance().getApiService().deleteController(bean.controllerID).enqueue(new ResultCallback() {
                    @Override
                    public void onError(final ApiError error) {
                        Toast.makeText(ControllerListAdapter.this.fragment.getContext(), "删除失败", Toast.LENGTH_SHORT).show();
                    }
                    
                    @Override
                    public void onSuccess(final BaseModel baseModel) {
                        // Clears both selection fields and tells the fragment that nothing is
                        // selected before the row is removed, so no stale index outlives the
                        // removal.
                        ControllerListAdapter.this.selectedController = null;
                        ControllerListAdapter.this.selectedIndex = -1;
                        ((MyControllerFragment)ControllerListAdapter.this.fragment).onSelectedItem(null);
                        ControllerListAdapter.this.removeItem(bean);
                        Toast.makeText(ControllerListAdapter.this.fragment.getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        final Dialog dialog = ConfirmDialogBuilder.createConfirmDialog(this.fragment.getContext(), this.fragment.getString(R.string.confirm_delete), this.fragment.getString(R.string.confirm), this.fragment.getString(R.string.cancel), this.fragment.getString(R.string.confirm_delete_controller), onClickListener, null);
        DialogUtil.showDialog(dialog);
    }
    
    public void showRenameDialog(final MyControllerBean bean) {
        final View dialogView = LayoutInflater.from(this.fragment.getContext()).inflate(R.layout.dialog_config_name, null);
        final EditText editText = dialogView.findViewById(R.id.id_input_keyboard_name);
        // The layout's close button is hidden, which leaves the cancel and save buttons.
        dialogView.findViewById(R.id.id_close_dialog).setVisibility(View.GONE);
        ((TextView)dialogView.findViewById(R.id.tv_dialog_title)).setText(R.string.rename);
        editText.setText(bean.controllerName);
        final TextView cancelView = dialogView.findViewById(R.id.id_cancel);
        cancelView.setText(R.string.cancel);
        final TextView saveView = dialogView.findViewById(R.id.id_save);
        saveView.setText(R.string.confirm);
        final AlertDialog dialog = new AlertDialog.Builder(this.fragment.getContext()).create();
        dialog.setView(dialogView);
        DialogUtil.showDialog(dialog);
        cancelView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                dialog.dismiss();
            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // The input is trimmed, and a blank name shows a message while the dialog stays
                // open. The bean takes the new name only after the update succeeds, so a failed
                // request keeps the old name on screen.
                final String name = editText.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(ControllerListAdapter.this.fragment.getContext(), R.string.edit_name_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog.dismiss();
                ApiManager.getInstance().getApiService().updateControllerName(bean.controllerID, name).enqueue(new ResultCallback() {
                    @Override
                    public void onSuccess(final BaseModel baseModel) {
                        Toast.makeText(ControllerListAdapter.this.fragment.getContext(), "更新名称成功", Toast.LENGTH_SHORT).show();
                        bean.controllerName = name;
                        ControllerListAdapter.this.notifyDataChanged();
                    }
                    
                    @Override
                    public void onError(final ApiError error) {
                        Toast.makeText(ControllerListAdapter.this.fragment.getContext(), "更新名称失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
    
    /**
     * Passes the selected bean to the fragment; selectedIndex must be a valid position, since -1
     * makes the get call fail.
     */
    public void selectCurrent() {
        ((MyControllerFragment)this.fragment).onSelectedItem((MyControllerBean)this.getItems().get(this.selectedIndex));
    }
}
