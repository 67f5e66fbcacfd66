/*
 * Manages a draggable floating icon laid over an activity's decor view. It also manages a hint
 * popup that reacts while the icon is dragged, and a short-lived message bubble beside the icon.
 * init must run before attach: init builds a transparent absolute root layout holding the icon and
 * then the hint, and attach adds that root to the activity's decor view. Icon callbacks refresh
 * the layout on moves and restores, update the hint arrow while moving, and ask for removal
 * confirmation when a drag ends. Unread counts toggle a red dot and, on arrival, a bubble that
 * hides itself after three seconds; one shared instance holds all state.
 */
package quatetia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

public class FloatMenuManager {

    private MessageBubble bubble; //新消息提示
    private int screenWidth, screenHeight;
    private FloatIconView floatIcon;
    private AbsoluteLayout rootLayout;
    private AbsoluteLayout.LayoutParams iconParams;
    private AbsoluteLayout.LayoutParams hintParams;
    /**
     * Pixel x waiting to be applied to the icon; -1 means none. refreshLayout applies it once and
     * resets it to -1.
     */
    private int pendingX = -1;
    /**
     * Last unread state acted on, so only changes between zero and positive counts trigger UI
     * work.
     */
    private boolean hasNewMessage = false;
    private HintPopup hintPopup;
    /**
     * Hint popup size in pixels, converted from dp in initHintPopup.
     */
    private int hintWidth;
    private int hintHeight;

    // ==================== 单例 ====================

    private FloatMenuManager() {
    }

    /**
     * Runs on every icon move. It forces the hint visible, then shows the arrow only when the icon
     * overlaps the hint horizontally by more than the margin on both sides and its top lies within
     * hint height plus margin of the root's top. Example with margin 40px, hint at x=100 and width
     * 400, icon at x=60 and width 112: the right edge 172 > 140 and 60 < 460, so the arrow shows
     * if the icon's y is small enough.
     */
    private void updateHintVisibility() {
        if (hintPopup != null) {
            if (hintPopup.view.getVisibility() != View.VISIBLE) {
                hintPopup.view.setVisibility(View.VISIBLE);
            }
            int margin = DensityUtil.dp(hintPopup.view.getContext(), 20.0F);
            boolean nearTop = floatIcon.getY() < hintPopup.view.getHeight() + margin;
            // The icon's right edge must pass the hint's left edge plus the margin.
            float iconRight = floatIcon.getX() + floatIcon.getWidth();
            if (iconRight > hintPopup.view.getX() + margin
                    && floatIcon.getX() < hintPopup.view.getX() + hintPopup.view.getWidth() - margin && nearTop) {
                hintPopup.setArrowVisible(true);
                return;
            }
            hintPopup.setArrowVisible(false);
        }
    }

    /**
     * Also used as the onDragEnd callback. The hint is always hidden first. If the popup reports
     * showing, the user is asked to confirm removal: Cancel re-hides and clamps the icon, Confirm
     * hides it. Returns true only when the dialog is shown.
     */
    private boolean confirmRemoveIcon() {
        // With no hint popup yet, the dialog is skipped and the icon is just re-hidden and
        // clamped, returning false.
        if (hintPopup != null) {
            hintPopup.view.setVisibility(View.GONE);
            if (hintPopup.isShowing()) {
                // Not cancelable, so the user must pick one of the two buttons.
                new AlertDialog.Builder(ApplicationHolder.getCurrentActivity())
                        .setCancelable(false)
                        .setMessage(ResourceUtil.getStringId(floatIcon.getContext(),
                                "quatetia_removing_float_icon_notice_content"))
                        .setNegativeButton(ResourceUtil.getStringId(floatIcon.getContext(), "quatetia_cancel_btn_text"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                hintPopup.setArrowVisible(false);
                                floatIcon.scheduleHide();
                                floatIcon.clampToBounds();
                            }
                        })
                        .setPositiveButton(ResourceUtil.getStringId(floatIcon.getContext(), "quatetia_confirm_btn_text"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The icon stays attached but hidden; a later init makes it
                                // visible again and restores its position.
                                floatIcon.setVisibility(View.GONE);
                                hintPopup.setArrowVisible(false);
                            }
                        }).show();
                return true;
            }
        }
        floatIcon.scheduleHide();
        floatIcon.clampToBounds();
        return false;
    }

    /**
     * Holder idiom: the instance is created on first access to getInstance, and class
     * initialization creates it once.
     */
    static class InstanceHolder {
        private static final FloatMenuManager INSTANCE = new FloatMenuManager();
    }

    /**
     * Supplies the icon's maximum drag height. Before layout the measured height is 0, so screen
     * height is used instead; it is also used when no root exists.
     */
    private int getRootHeight() {
        if (rootLayout != null) {
            int h = rootLayout.getMeasuredHeight();
            if (h == 0) {
                h = screenHeight;
            }
            return h;
        }
        return screenHeight;
    }

    public static FloatMenuManager getInstance() {
        return FloatMenuManager.InstanceHolder.INSTANCE;
    }

    /**
     * Runs once per manager. It needs rootLayout, which initFloatIcon creates, so it must follow
     * that call.
     */
    private void initHintPopup(Activity activity) {
        if (hintPopup != null) {
            return;
        }
        int[] pair = DensityUtil.getScreenSize(activity);
        hintWidth = DensityUtil.dp(activity, 200.0F);
        hintHeight = DensityUtil.dp(activity, 70.0F);
        hintPopup = HintPopup.create(activity);
        // Centred at the top. Example: a 1080px screen and a 200dp hint at density 3 (600px) give
        // x = (1080 - 600) / 2 = 240.
        hintParams = new AbsoluteLayout.LayoutParams(hintWidth, hintHeight, (pair[0] - hintWidth) / 2, 0);
        this.rootLayout.addView(this.hintPopup.view, this.hintParams);
        // Hides the newly added hint and, unless the popup reports showing, schedules the icon
        // hide and clamps it.
        confirmRemoveIcon();
    }

    /**
     * On repeat calls an existing icon is reused; a hidden one is shown again at its restored
     * position, and the root is not rebuilt.
     */
    private void initFloatIcon(Activity activity) {
        if (floatIcon != null) {
            if (floatIcon.getVisibility() != View.VISIBLE) {
                floatIcon.setVisibility(View.VISIBLE);
                floatIcon.restorePosition();
            }
            return;
        }
        // 创建根布局
        if (rootLayout == null) {
            rootLayout = new AbsoluteLayout(activity);
            rootLayout.setTag("SDFSDFGameMenu");
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        int size = DensityUtil.dp(activity, 56.0F);
        floatIcon = new FloatIconView(activity, size);
        floatIcon.setIconCallback(new FloatIconView.FloatIconCallback() {
            @Override
            public void onRestore() {
                FloatMenuManager.this.refreshLayout();
            }

            @Override
            public void onMove() {
                FloatMenuManager.this.refreshLayout();
                //显示提示
                FloatMenuManager.this.updateHintVisibility();
            }

            @Override
            public int getMaxHeight() {
                return FloatMenuManager.this.getRootHeight();
            }

            @Override
            public boolean onDragEnd() {
                return FloatMenuManager.this.confirmRemoveIcon();
            }

        });
        // The initial spot is x=0, y=200 px. clampToBounds may move it, so the params are read
        // back from the icon before adding.
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(size, size, 0, 200);
        iconParams = params;
        this.floatIcon.setParams(params);
        this.floatIcon.clampToBounds();
        iconParams = this.floatIcon.getParams();
        this.rootLayout.addView(this.floatIcon, this.iconParams);
        // Syncs the view's drawn position with the clamped params.
        floatIcon.moveTo(iconParams.x, iconParams.y);
        floatIcon.invalidate();
        floatIcon.scheduleHide();
        floatIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                floatIcon.scheduleHide();
                onIconClicked();
            }
        });
    }

    /**
     * Hides a visible bubble first, then opens the web dialog on the current activity.
     */
    public void onIconClicked() {
        if (bubble != null && bubble.view.getVisibility() == View.VISIBLE) {
            this.bubble.hide();
        }
        VipWebDialog.show(ApplicationHolder.getCurrentActivity());
    }

    /**
     * Screen metrics are refreshed on each attach; showBubble uses the width to place right-docked
     * bubbles and getRootHeight uses the height as a fallback.
     */
    public void attach(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (rootLayout.getParent() != null) {
            // Already on this decor view, so it returns without scheduling an icon hide.
            if (rootLayout.getParent() == decor) return;
            try {
                // A view can have only one parent, so the root must leave its previous activity's
                // decor before being added here.
                detachFromParent(rootLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // WindowManager.LayoutParams extends ViewGroup.LayoutParams; MATCH_PARENT makes the
        // overlay cover the whole decor view.
        ViewGroup.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        decor.addView(rootLayout, params);

        if (floatIcon != null) {
            floatIcon.scheduleHide();
        }
    }

    /**
     * 初始化/重建悬浮图标
     */
    public void init(Activity activity) {
        initFloatIcon(activity);
        initHintPopup(activity);
    }

    /**
     * 移除悬浮图标
     */
    public void removeFloatIcon() {
        // Only the icon is detached; the root and hint stay, so the next init builds a fresh icon
        // into the existing root.
        if (floatIcon != null) {
            detachFromParent(floatIcon);
            floatIcon = null;
        }
    }

    /**
     * Does nothing when the icon is missing or hidden, or a bubble is already visible; otherwise
     * it creates a new bubble each time.
     */
    public void showBubble(Activity activity, String message) {
        if (floatIcon == null || floatIcon.getVisibility() != View.VISIBLE) {
            return;
        }
        if (bubble != null && bubble.view.getVisibility() == View.VISIBLE) {
            return;
        }
        floatIcon.resetState();
        bubble = MessageBubble.create(activity);
        this.bubble.setText(message);
        // Measuring with UNSPECIFIED gives the bubble's natural width before layout, which the
        // right-docked position needs.
        bubble.view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        //确认正确的坐标
        int x;
        float y;
        if (floatIcon.isDockedLeft()) {
            x = (int)(floatIcon.getX() + floatIcon.getMeasuredWidth());
            y = floatIcon.getY();
        } else {
            // Places the bubble so its right edge meets the icon's left edge at the screen's right
            // side. Example: screen 1080, icon 168, bubble 400 gives x = 512.
            x=(this.screenWidth - (floatIcon.getMeasuredWidth() + bubble.view.getMeasuredWidth()));
            y = floatIcon.getY();
        }

        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, x, (int)y);
        this.rootLayout.addView(this.bubble.view, layoutParams);

        this.bubble.view.setVisibility(View.VISIBLE);
        this.bubble.setDockedLeft(this.floatIcon.isDockedLeft());
        bubble.view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the bubble was already hidden (for example by a click), it leaves the icon's
                // hide schedule alone.
                if (bubble.view.getVisibility() != View.VISIBLE) {
                    return;
                }
                if (floatIcon != null) {
                    floatIcon.scheduleHide();
                }
                bubble.hide();
            }
        }, 3000L);
    }

    public void refreshLayout() {
        if (floatIcon != null) {
            floatIcon.invalidate();
            if (pendingX >= 0) {
                iconParams.x = pendingX;
                pendingX = -1;
                floatIcon.moveTo(iconParams.x, iconParams.y);
            }
        }
        if (rootLayout != null) {
            rootLayout.invalidate();
        }
    }

    private void detachFromParent(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    /**
     * The external callback is told every count. The UI reacts only to changes between zero and
     * positive: 0→3 shows the dot and bubble, 3→5 does nothing, 5→0 hides the dot.
     */
    public void onUnreadCountChanged(int count) {
        if (DataManager.getInstance().getVipCallback() != null) {
            DataManager.getInstance().getVipCallback().onNewMessageComing(count);
        }
        if ((count > 0 != hasNewMessage)) {
            // hasNewMessage is left unchanged here, so the same change is retried on a later call
            // once the icon is visible.
            if (floatIcon == null || floatIcon.getVisibility() != View.VISIBLE) {
                return;
            }
            hasNewMessage = count > 0;
            ThreadUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // Reads hasNewMessage when the runnable runs, not when it was posted.
                    floatIcon.setRedDotVisible(hasNewMessage);
                    if (hasNewMessage) {
                        showBubble(ApplicationHolder.getCurrentActivity(), floatIcon.getContext()
                                .getString(ResourceUtil.getStringId(floatIcon.getContext(), "quatetia_new_message_coming_in_notice_text")));
                    }
                }
            });
        }
    }


}
