package com.application.xeropan.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.game.BaseIslandActivity;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.enums.NotificationType;

import org.androidannotations.annotations.EBean;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.Set;

/**
 * A queue of notifications shown as a dialog (popup_dialog, see SimplePopupHelper), and the info bar: a
 * banner (view_info_bar: infoBarTitle, infoBarDescription) over the top of the activity that goes away on a
 * tap or after INFO_BAR_MS.
 */
@EBean(scope = EBean.Scope.Singleton)
public class NotificationHelper {

    public static final int INFO_BAR_MS = 3000;

    private final LinkedList<NotificationDTO> queue = new LinkedList<>();
    private final Set<NotificationDTO> shownOnce = Collections.newSetFromMap(new IdentityHashMap<>());

    public boolean hasNotification() {
        return !queue.isEmpty();
    }

    public void addNotification(NotificationDTO notification) {
        queue.add(notification);
    }

    /** Shows the first queued notification; it leaves the queue unless keepInQueue. */
    public void showMessage(Activity activity, boolean keepInQueue) {
        NotificationDTO notification = keepInQueue ? queue.peek() : queue.poll();
        // A sale notification opens the island shop's full-screen sale popup instead of the dialog.
        if (notification != null && notification.getType() == NotificationType.SHOW_FULLSCREEN_SALE
                && activity instanceof BaseIslandActivity && ((BaseIslandActivity) activity).getShop() != null) {
            ((BaseIslandActivity) activity).getShop().handleFullScreenSalesPopup();
        } else if (notification != null) {
            showDialog(activity, notification, null, null);
        }
    }

    /** Shows this notification unless it was shown this way before; ok calls okListener, then anyListener. */
    public void showMessageOnce(Activity activity, NotificationDTO notification, View.OnClickListener okListener,
                                View.OnClickListener anyListener) {
        if (shownOnce.add(notification)) {
            showDialog(activity, notification, okListener, anyListener);
        }
    }

    public void showInfoBar(Activity activity, NotificationDTO notification) {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final View bar = LayoutInflater.from(activity).inflate(R.layout.view_info_bar, content, false);
        ((TextView) bar.findViewById(R.id.infoBarTitle)).setText(notification.getTitle());
        ((TextView) bar.findViewById(R.id.infoBarDescription)).setText(notification.getDescription());
        int icon = iconRes(activity, notification);
        if (icon != 0) {
            ((ImageView) bar.findViewById(R.id.infoBarIcon)).setImageResource(icon);
        }
        Runnable remove = () -> content.removeView(bar);
        bar.setOnClickListener(v -> remove.run());
        content.addView(bar);
        bar.postDelayed(remove, INFO_BAR_MS);
        AnimationHelper.alphaFadeInAnimation(bar, 300);
    }

    private void showDialog(Activity activity, NotificationDTO notification, final View.OnClickListener okListener,
                            final View.OnClickListener anyListener) {
        new SimplePopupHelper().showWordInfoDialog(activity, notification.getTitle(), notification.getDescription(),
                null, null, iconRes(activity, notification), v -> {
                    if (okListener != null) {
                        okListener.onClick(v);
                    }
                    if (anyListener != null) {
                        anyListener.onClick(v);
                    }
                }, null, true);
    }

    /** The drawable named by the notification's icon, 0 if there is none. */
    private static int iconRes(Activity activity, NotificationDTO notification) {
        return notification.getIcon() == null ? 0
                : activity.getResources().getIdentifier(notification.getIcon(), "drawable", activity.getPackageName());
    }
}
