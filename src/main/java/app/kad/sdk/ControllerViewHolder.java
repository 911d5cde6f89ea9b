/*
 * Binds one controller to a library row: its name, like count, collected state, thumbnail and
 * action buttons. Selection state and every action go through the shared ControllerListAdapter,
 * and the row only forwards taps to it. The type passed to the constructor decides whether the
 * owner-only actions are shown and is passed on to the collect, edit and preview actions.
 */
package app.kad.sdk;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.calnelor.cloudgame.gameplay.R;
import com.calnelor.cloudgame.http.bean.MyControllerBean;
import com.calnelor.cloudgame.refresh.BaseViewHolder;

/**
 * A row of the controller library.
 */
public class ControllerViewHolder extends BaseViewHolder<MyControllerBean> {
    private final int type;
    private final ControllerListAdapter adapter;

    public ControllerViewHolder(View itemView, int type, ControllerListAdapter adapter) {
        super(itemView);
        this.type = type;
        this.adapter = adapter;
    }

    /** Name, likes, collected state and the row's actions; mine (type 1) can be renamed, edited and deleted. */
    @Override
    public void bindData(MyControllerBean bean) {
        // The handlers below use the position read here at bind time.
        int position = getAdapterPosition();
        boolean selected = position == adapter.getSelectedIndex();
        // The selected row is tinted; other rows get 0, which is transparent.
        itemView.setBackgroundColor(selected ? 0x662BABE7 : 0);
        ((TextView) itemView.findViewById(R.id.tv_name)).setText(bean.controllerName);
        ((TextView) itemView.findViewById(R.id.tv_like)).setText(String.valueOf(bean.thumbUpNum));
        ((TextView) itemView.findViewById(R.id.tv_collect)).setText(bean.isCollection ? R.string.collected : R.string.collect);
        Bitmap thumb = BitmapCache.getInstance().get(bean.controllerID);
        ((ImageView) itemView.findViewById(R.id.iv_thumb)).setImageBitmap(selected ? thumb : null);
        // Rename, delete and edit are shown only for type 1.
        int mine = type == 1 ? View.VISIBLE : View.GONE;
        itemView.findViewById(R.id.tv_rename).setVisibility(mine);
        itemView.findViewById(R.id.tv_delete).setVisibility(mine);
        itemView.findViewById(R.id.tv_edit).setVisibility(mine);
        // The order of steps is: mark this position selected, then let the adapter act on the
        // current selection, then show the controller in the game.
        itemView.setOnClickListener(v -> {
            adapter.selectIndex(position);
            adapter.selectCurrent();
            adapter.showInGame(itemView, bean);
        });
        itemView.findViewById(R.id.tv_like).setOnClickListener(v -> adapter.likeItem(bean, position));
        itemView.findViewById(R.id.tv_collect).setOnClickListener(v -> adapter.toggleCollect(bean, type));
        itemView.findViewById(R.id.tv_rename).setOnClickListener(v -> adapter.showRenameDialog(bean));
        itemView.findViewById(R.id.tv_delete).setOnClickListener(v -> adapter.showDeleteDialog(bean));
        itemView.findViewById(R.id.tv_edit).setOnClickListener(v -> adapter.editItemAt(bean, type));
        itemView.findViewById(R.id.tv_preview).setOnClickListener(v -> adapter.previewItem(bean, type));
    }
}
