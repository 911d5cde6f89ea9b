package com.calnelor.cloudgame.gameplay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import app.kad.sdk.ControllerListAdapter;
import com.calnelor.cloudgame.BaseFragment;
import com.calnelor.cloudgame.http.bean.MyControllerBean;

/**
 * One tab of the controller library: its paged list.
 */
public class MyControllerFragment extends BaseFragment {
    public ConfigPCController configPCController;
    public ControllerListAdapter page;

    /** 0 recommended, 1 mine, 2 collected. */
    public static MyControllerFragment newInstance(int type) {
        MyControllerFragment fragment = new MyControllerFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public int getType() {
        return getArguments().getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        page = new ControllerListAdapter(this, getType());
        return page.createView(inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        page.checkAndLoad();
    }

    /** A tab that comes into view loads its list again when it is empty. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && page != null && page.adapter != null) {
            page.checkAndLoad();
        }
    }

    public void setConfigPCController(ConfigPCController configPCController) {
        this.configPCController = configPCController;
    }

    public void searchItem(String key) {
        if (page != null) {
            page.search(key, true);
        }
    }

    public void notifyData() {
        if (page != null) {
            page.notifyDataChanged();
        }
    }

    public void setSelectedPosition(int position) {
        if (page != null) {
            page.selectIndex(position);
        }
    }

    public void addController() {
        configPCController.showSelectLayout();
    }

    public void editController(MyControllerBean bean) {
        editController(bean, getType());
    }

    /** Closes the panel and opens the controller in its editor. */
    public void editController(MyControllerBean bean, int pendingSlot) {
        configPCController.resetState();
        ((BaseGamePlayActivity) getActivity()).editController(bean, pendingSlot);
    }

    public void previewController(MyControllerBean bean, int type) {
        ((BaseGamePlayActivity) getActivity()).showControllerPreview(bean, type);
    }

    /** A row was chosen (or, with null, the choice was removed). */
    public void onSelectedItem(MyControllerBean bean) {
        if (bean != null) {
            configPCController.selectBean(bean);
        } else {
            configPCController.updateUseButton(null);
        }
    }

    /** True while the controller is the one in use, which may not be deleted. */
    public boolean canDeleteController(int controllerId) {
        return controllerId == BaseGamePlayActivity.controllerId;
    }
}
