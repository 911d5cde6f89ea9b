/*
 * Robolectric tests for the controller library panel of GamePlayActivity, run against the local
 * ApiServer held in the server field. Each test first seeds controllers on the server, then opens
 * the panel with open(). Loads finish asynchronously, so each test polls with waitFor before it
 * asserts. The helpers page, rows and row reach each tab's list through configPanel.fragments by
 * index. Tab 0 loads on open; mineWrap selects tab 1 and collectionWrap selects tab 2. Some tests
 * stop and restart the server or change the static BaseGamePlayActivity.controllerId, and they put
 * it back before they end.
 */
package com.calnelor.cloudgame.gameplay;

import static com.calnelor.cloudgame.gameplay.GameScreenTest.start;
import static com.calnelor.cloudgame.gameplay.GameScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import app.kad.sdk.BitmapCache;
import app.kad.sdk.ControllerListAdapter;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class LibraryPanelTest extends ApiServerTest {


    /**
     * The cast assumes every entry in configPanel.fragments is a MyControllerFragment. Its page
     * field can still be null while that tab has not been set up yet.
     */
    static ControllerListAdapter page(GamePlayActivity a, int tab) {
        return ((MyControllerFragment) a.configPanel.fragments.get(tab)).page;
    }

    static int rows(GamePlayActivity a, int tab) {
        ControllerListAdapter page = page(a, tab);
        // Returning -1 for a page that does not exist yet means a condition such as rows == 0
        // cannot pass before the tab has been created.
        return page == null ? -1 : page.adapter.getItemCount();
    }

    static View row(GamePlayActivity a, int tab, int index) throws Exception {
        RecyclerView list = page(a, tab).recyclerView;
        // A view holder exists only after the RecyclerView has laid out that position, so the
        // lookup on the next line would return null if it ran without this wait.
        waitFor(() -> list.findViewHolderForAdapterPosition(index) != null);
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    /**
     * The start lambda leaves its argument unchanged. showKeyboardConfig(1) then attaches the
     * library panel, and tab 0 starts loading without a click.
     */
    GamePlayActivity open() throws Exception {
        GamePlayActivity a = start(c -> { });
        a.showKeyboardConfig(1);
        return a;
    }

    @Test
    public void tabsShowTheirPagedListsAndLoadMoreWhileAPageComesBackFull() throws Exception {
        // Sixty shared controllers are added, and the second argument alternates between 0 and 1
        // through i % 2. The controller added with true counts only in tab 1, as the row counts
        // below show.
        for (int i = 0; i < 60; i++) {
            server.addController("Shared " + i, i % 2, false, null);
        }
        int mine = server.addController("My pad", 1, true, null);
        GamePlayActivity a = open();
        // The first page stops at 50 of the 60 rows, so hasMore stays true. loadData(false) then
        // appends the remaining 10, which makes 60 rows and leaves hasMore false.
        waitFor(() -> rows(a, 0) == 50);
        assertTrue(page(a, 0).hasMore);
        page(a, 0).loadData(false);
        waitFor(() -> rows(a, 0) == 60);
        assertFalse(page(a, 0).hasMore);
        a.configPanel.mineWrap.performClick();
        waitFor(() -> rows(a, 1) == 1);
        assertEquals("My pad", ((TextView) row(a, 1, 0).findViewById(R.id.tv_name)).getText().toString());
        // The upload entry must be visible while the mine tab is showing.
        assertEquals(View.VISIBLE, a.configPanel.uploadWrap.getVisibility());
        a.configPanel.collectionWrap.performClick();
        // An empty tab still creates its page: it shows zero rows and makes errorView visible
        // instead of the list.
        waitFor(() -> rows(a, 2) == 0 && page(a, 2).errorView.getVisibility() == View.VISIBLE);
        // The id returned by addController is the controllerID the server stores for that entry.
        assertEquals(mine, server.controllers.get(mine).get("controllerID").getAsInt());
    }

    @Test
    public void emptyAndFailedLoads() throws Exception {
        GamePlayActivity a = open();
        a.configPanel.mineWrap.performClick();
        // With no controllers on the server, the mine tab uses errorView as its empty prompt, and
        // clicking that prompt opens selectLayout.
        waitFor(() -> page(a, 1) != null && page(a, 1).errorView.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.add_my_controller), SettingsPanelTestViews.text(page(a, 1).errorView));
        page(a, 1).errorView.performClick();
        assertEquals(View.VISIBLE, a.configPanel.selectLayout.getVisibility());
        // Stopping the server makes the refresh of tab 0 fail, and errorView then offers the retry
        // text.
        server.stop();
        page(a, 0).refreshData();
        waitFor(() -> SettingsPanelTestViews.text(page(a, 0).errorView).contains(a.getString(R.string.retry)));
        // Assigning the restarted instance to server makes later addController calls and
        // assertions use it.
        server = new ApiServer().start();
        server.addController("Back again", 0, false, null);
        // The retry view is found by its text inside errorView, and clicking it reloads the tab so
        // the one new row shows with the list visible.
        SettingsPanelTestViews.find(page(a, 0).errorView, a.getString(R.string.retry)).performClick();
        waitFor(() -> rows(a, 0) == 1);
        assertEquals(View.VISIBLE, page(a, 0).recyclerView.getVisibility());
        // A failed refresh on a tab that already has rows only shows a toast, and the row already
        // loaded stays.
        server.stop();
        page(a, 0).refreshData();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(1, rows(a, 0));
        // The test leaves a running server in the field.
        server = new ApiServer().start();
    }

    @Test
    public void searchFiltersTheVisibleTabAndClearResetsIt() throws Exception {
        server.addController("Racer keys", 0, false, null);
        server.addController("Shooter pad", 1, false, null);
        GamePlayActivity a = open();
        waitFor(() -> rows(a, 0) == 2);
        a.configPanel.searchEdit.setText("Racer");
        // Filtering runs on the IME search action, not on the text change, so the count is checked
        // only after onEditorAction.
        a.configPanel.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(a, 0) == 1);
        assertEquals(View.VISIBLE, a.configPanel.searchClearIcon.getVisibility());
        // The clear icon shows while a query is active, and clicking it brings back the full list
        // of 2 rows.
        a.configPanel.searchClearIcon.performClick();
        waitFor(() -> rows(a, 0) == 2);
        a.configPanel.searchEdit.setText("Racer");
        // Switching tabs empties the search box, even though the text here was set without running
        // a search.
        a.configPanel.mineWrap.performClick();
        assertEquals("", a.configPanel.searchEdit.getText().toString());
    }

    @Test
    public void selectingARowEnablesUseWhichAppliesTheControllerAndClosesThePanel() throws Exception {
        int id = server.addController("Racer keys", 1, false, null);
        GamePlayActivity a = open();
        waitFor(() -> rows(a, 0) == 1);
        // Use stays disabled until a row is selected.
        assertFalse(a.configPanel.useText.isEnabled());
        row(a, 0, 0).performClick();
        assertTrue(a.configPanel.useText.isEnabled());
        assertEquals(0, page(a, 0).getSelectedIndex());
        // For a controller that is not bound, the bind label reads bind_game.
        assertEquals(a.getString(R.string.bind_game), ((TextView) a.configPanel.rootView.findViewById(R.id.tv_bind)).getText().toString());
        a.configPanel.useText.performClick();
        // Use detaches the panel's root view at once. The static controllerId is already set when
        // the next line runs, but the server learns the id asynchronously, which is why that check
        // waits.
        assertNull(a.configPanel.rootView.getParent());
        assertEquals(id, BaseGamePlayActivity.controllerId);
        waitFor(() -> server.usedControllerId == id);
        // Opening the panel again clears the selection to -1 and disables use again.
        a.showKeyboardConfig(1);
        waitFor(() -> rows(a, 0) == 1);
        assertEquals(-1, page(a, 0).getSelectedIndex());
        assertFalse(a.configPanel.useText.isEnabled());
    }

    @Test
    public void bindUploadAndAdd() throws Exception {
        int id = server.addController("Racer keys", 0, true, null);
        GamePlayActivity a = open();
        // Clicking bind with no row selected shows a dialog with bind_game_tip instead of binding.
        a.configPanel.rootView.findViewById(R.id.layout_bind).performClick();
        assertEquals(a.getString(R.string.bind_game_tip),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        a.configPanel.mineWrap.performClick();
        // This upload click comes before the mine rows load and before any selection, so the only
        // result is the toast asserted.
        a.configPanel.uploadWrap.performClick();
        assertEquals("请先选择按键后再上传", ShadowToast.getTextOfLatestToast());
        waitFor(() -> rows(a, 1) == 1);
        row(a, 1, 0).performClick();
        a.configPanel.rootView.findViewById(R.id.layout_bind).performClick();
        // Confirming the bind switches the label to cancel_bind_game once the server answers, and
        // the server records the binding under the key checked next.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        waitFor(() -> a.getString(R.string.cancel_bind_game).equals(((TextView) a.configPanel.rootView.findViewById(R.id.tv_bind)).getText().toString()));
        assertTrue(server.boundControllers.containsKey("7"));
        assertTrue(a.isCurrentController(a.configPanel.currentBean));
        // A second bind click plus confirmation unbinds, so the label returns to bind_game and the
        // key is removed.
        a.configPanel.rootView.findViewById(R.id.layout_bind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        waitFor(() -> a.getString(R.string.bind_game).equals(((TextView) a.configPanel.rootView.findViewById(R.id.tv_bind)).getText().toString()));
        assertFalse(server.boundControllers.containsKey("7"));
        // a refused upload leaves the row's name as the server keeps it
        server.controllers.get(id).addProperty("verifyStatus", 1);
        a.configPanel.uploadWrap.performClick();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.upload_title), ((TextView) refused.findViewById(R.id.tv_dialog_title)).getText().toString());
        ((EditText) refused.findViewById(R.id.id_input_keyboard_name)).setText("Refused name");
        refused.findViewById(R.id.id_save).performClick();
        // The server refuses the upload with the toast text "under review", and currentBean keeps
        // its old name.
        waitFor(() -> "under review".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Racer keys", a.configPanel.currentBean.controllerName);
        // With verifyStatus back at 0, the upload succeeds. The server then sets verifyStatus to 1
        // and stores the new name, and currentBean shows the new name as well.
        server.controllers.get(id).addProperty("verifyStatus", 0);
        a.configPanel.uploadWrap.performClick();
        Dialog upload = ShadowDialog.getLatestDialog();
        ((EditText) upload.findViewById(R.id.id_input_keyboard_name)).setText("Shared racer");
        upload.findViewById(R.id.id_save).performClick();
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.controllers.get(id).get("verifyStatus").getAsInt());
        assertEquals("Shared racer", server.controllers.get(id).get("controllerName").getAsString());
        assertEquals("Shared racer", a.configPanel.currentBean.controllerName);
        // Now that verifyStatus is 1, another upload click only shows the toast asserted.
        a.configPanel.uploadWrap.performClick();
        assertEquals("审核中，无法再次发起上传", ShadowToast.getTextOfLatestToast());
        // Choosing a handle from addMyWrap switches GameplayState into edit mode and closes the
        // panel.
        a.configPanel.addMyWrap.performClick();
        a.configPanel.rootView.findViewById(R.id.id_select_handle).performClick();
        assertTrue(GameplayState.editMode);
        assertNull(a.configPanel.rootView.getParent());
    }

    @Test
    public void aBindAnsweredAfterThePanelClosedIsForTheControllerSent() throws Exception {
        int id = server.addController("Racer keys", 0, true, null);
        GamePlayActivity a = open();
        a.configPanel.mineWrap.performClick();
        waitFor(() -> rows(a, 1) == 1);
        row(a, 1, 0).performClick();
        a.configPanel.rootView.findViewById(R.id.layout_bind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // The panel closes before the bind answer can arrive. The wait then checks that
        // pendingControllerId still ends up as the controller that was sent.
        a.configPanel.rootView.findViewById(R.id.id_close).performClick();
        waitFor(() -> a.pendingControllerId == id);
    }

    @Test
    public void rowActionsRenameDeleteCollectAndLike() throws Exception {
        int mine = server.addController("Old name", 0, true, null);
        int shared = server.addController("Shared", 1, false, null);
        GamePlayActivity a = open();
        waitFor(() -> rows(a, 0) == 1);
        // The like count is read again from getChildAt(0) because the row is rebound after the
        // server raises thumbUpNum to 1.
        row(a, 0, 0).findViewById(R.id.tv_like).performClick();
        waitFor(() -> server.controllers.get(shared).get("thumbUpNum").getAsInt() == 1);
        waitFor(() -> "1".equals(((TextView) page(a, 0).recyclerView.getChildAt(0).findViewById(R.id.tv_like)).getText().toString()));
        row(a, 0, 0).findViewById(R.id.tv_collect).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.controllers.get(shared).get("isCollection").getAsBoolean());
        a.configPanel.collectionWrap.performClick();
        waitFor(() -> rows(a, 2) == 1);
        // While requesting is true, this click must have no effect. Only the second click
        // uncollects, which empties the collection tab and clears isCollection on the server.
        page(a, 2).requesting = true;
        row(a, 2, 0).findViewById(R.id.tv_collect).performClick();
        page(a, 2).requesting = false;
        row(a, 2, 0).findViewById(R.id.tv_collect).performClick();
        waitFor(() -> rows(a, 2) == 0);
        assertFalse(server.controllers.get(shared).get("isCollection").getAsBoolean());
        a.configPanel.mineWrap.performClick();
        waitFor(() -> rows(a, 1) == 1);
        row(a, 1, 0).findViewById(R.id.tv_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.rename), ((TextView) rename.findViewById(R.id.tv_dialog_title)).getText().toString());
        ((EditText) rename.findViewById(R.id.id_input_keyboard_name)).setText("  ");
        rename.findViewById(R.id.id_save).performClick();
        assertEquals(a.getString(R.string.edit_name_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) rename.findViewById(R.id.id_input_keyboard_name)).setText("New name");
        rename.findViewById(R.id.id_save).performClick();
        waitFor(() -> "New name".equals(server.controllers.get(mine).get("controllerName").getAsString()));
        // Pointing the static controllerId at this controller makes the delete fail with the toast
        // asserted, because the controller is in use.
        BaseGamePlayActivity.controllerId = mine;
        row(a, 1, 0).findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertEquals("正在使用，删除失败", ShadowToast.getTextOfLatestToast());
        // Resetting the static to 0 lets the delete go through: the row goes away and the server
        // drops the entry. It also keeps the value from leaking into other tests.
        BaseGamePlayActivity.controllerId = 0;
        row(a, 1, 0).findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        waitFor(() -> rows(a, 1) == 0);
        assertFalse(server.controllers.containsKey(mine));
    }

    @Test
    public void aThumbnailArrivingAfterTheSelectionMovedIsOnlyCached() throws Exception {
        int id = server.addController("Racer keys", 0, false, null);
        GamePlayActivity a = open();
        waitFor(() -> rows(a, 0) == 1);
        // The cache entry is captured by reference before the row is selected. The selection
        // starts a thumbnail fetch, and the wait at the end checks that a different object has
        // been stored.
        Object cached = BitmapCache.getInstance().get(id);
        row(a, 0, 0).performClick();
        // Switching tabs clears the selection to -1 before the thumbnail arrives. The late result
        // must still be put into BitmapCache.
        a.configPanel.mineWrap.performClick();
        assertEquals(-1, page(a, 0).getSelectedIndex());
        waitFor(() -> BitmapCache.getInstance().get(id) != cached);
    }

    @Test
    public void closeRemovesThePanelAndItOpensAgainIntact() throws Exception {
        server.addController("Racer keys", 0, false, null);
        GamePlayActivity a = open();
        waitFor(() -> rows(a, 0) == 1);
        a.configPanel.rootView.findViewById(R.id.id_close).performClick();
        assertNull(a.configPanel.rootView.getParent());
        // Fragment removals run on the main looper, so it is idled before the fragment manager is
        // expected to be empty.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().getFragments().isEmpty());
        a.showKeyboardConfig(1);
        // After reopening, the list has to be attached again before a row can be found.
        waitFor(() -> page(a, 0).recyclerView.isAttachedToWindow() && rows(a, 0) == 1);
        // The preview opens overlayPanel, and tv_preview_close on the activity hides it again.
        row(a, 0, 0).findViewById(R.id.tv_preview).performClick();
        assertTrue(a.overlayPanel.isShowing());
        a.findViewById(R.id.tv_preview_close).performClick();
        assertFalse(a.overlayPanel.isShowing());
    }
}
