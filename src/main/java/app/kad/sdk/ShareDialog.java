/*
 * Dialog that shows the share title from the params map. When the system-share view is tapped, it
 * builds a plain-text ACTION_SEND intent from the title, description, link and thumbnail, opens
 * the system chooser and closes itself.
 */
package app.kad.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.calnelor.cloudgame.R;

import java.util.Map;

/**
 * Shows what a page shares (webpageUrl, title, description, thumbnail) and hands it on through
 * Android's share sheet.
 */
public class ShareDialog extends Dialog {
    private final Activity activity;
    private final Map<String, String> params;

    public ShareDialog(Activity activity, Map<String, String> params) {
        super(activity);
        this.activity = activity;
        this.params = params;
        setContentView(R.layout.dialog_share);
        ((TextView) findViewById(R.id.tv_share_title)).setText(params.get("title"));
        findViewById(R.id.tv_share_system).setOnClickListener(v -> share());
    }

    private void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, params.get("title"));
        // Description and link are joined by a newline into one text body; a key missing from the
        // map shows up as the text "null".
        send.putExtra(Intent.EXTRA_TEXT, params.get("description") + "\n" + params.get("webpageUrl"));
        send.putExtra("thumbnail", params.get("thumbnail"));
        activity.startActivity(Intent.createChooser(send, params.get("title")));
        dismiss();
    }
}
