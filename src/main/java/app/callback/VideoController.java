package app.callback;

import android.content.Context;
import android.content.Intent;

import tv.brid.domain.Video;
import tv.brid.sdk.R;

/**
 * The share end screen for one video: running it opens the system share chooser with the video's
 * name and link.
 */
public class VideoController implements Callback {

    private static final String SHARE_BASE_URL = "https://share.example/";

    private final Context context;
    private final Video video;

    public VideoController(Context context, Video video) {
        this.context = context;
        this.video = video;
    }

    @Override
    public void run() {
        // Plain-text ACTION_SEND lets any app that takes shared text receive the name as subject
        // and the link as body.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, video.getName());
        intent.putExtra(Intent.EXTRA_TEXT, SHARE_BASE_URL + video.getId() + "/#cp");

        // The chooser is titled with the share_video string and is shown on every run.
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_video));
        // The context is the application context, so the chooser needs a task of its own.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
