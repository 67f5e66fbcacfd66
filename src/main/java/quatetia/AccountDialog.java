/*
 * Builds and shows a non-cancelable account dialog that displays the current id and bind state and
 * routes its buttons to an AccountPresenter. show() loads the theme into a static field before
 * building the instance, because the view setup reads that field. initDialog sets things up in a
 * fixed order: it stores the callback, attaches loading and error callbacks to the presenter,
 * inflates the base and info layouts, styles and wires the views, then puts the info view in the
 * body. The switch, bind and close buttons dismiss the dialog and null the dialog field, so later
 * dismiss or logout steps guarded by that field do nothing.
 */
package quatetia;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class AccountDialog {
    
    /**
     * Static and overwritten by each show() call; initViews and bindAccountButtons read it, so it
     * must be set before initDialog runs.
     */
    private static StyleConfig theme;
    private View rootView;
    private View backButton;
    private ViewGroup bodyContainer;
    private Dialog dialog;
    private View loadingView;
    private AccountPresenter presenter;
    private Runnable bindCallback;
    private View accountInfoView;



    /**
     * The order matters: rootView must be inflated before initViews, and accountInfoView before
     * bindAccountButtons and switchView, because each dereferences them directly.
     */
    private void initDialog(Activity activity, Runnable bindCallback, AccountPresenter presenter) {
        this.bindCallback = bindCallback;
        bindPresenter(presenter);
        LayoutInflater inflater = activity.getLayoutInflater();
        rootView = ResourceHelper.inflate(inflater, "quatetia_view_account_base");
        accountInfoView = ResourceHelper.inflate(inflater, "quatetia_view_account_info");
        initViews();
        bindAccountButtons();
        findLoadingView();
        switchView(accountInfoView);
        // The dialog style is looked up by resource name at runtime rather than referenced through
        // a generated R constant.
        int style = ResourceUtil.getStyleId(activity,"quatetia_dialog_custom_style");
        dialog = new Dialog(activity,style);
        // Both setters are false, so outside taps and the default back handling never close the
        // dialog; only the key listener below and the buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(rootView);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed, and the dialog dismissed, only when the body container holds a
                // child; otherwise false lets the event pass on.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if(bodyContainer.getChildAt(0)!=null){
                        AccountDialog.this.dialog.dismiss();
                        return true;
                    }else{
                        return false;
                    }
                }
                return false;
            }
        });
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Applies the shared immersive flags to the decor view so the dialog keeps the host's
        // system-bar mode.
        dialog.getWindow().getDecorView().setSystemUiVisibility(StyleConfig.getImmersiveUiFlags());
    }
    /**
     * Styles the four buttons and fills in the id and bind-state text once, when the dialog is
     * built; nothing here refreshes them if the presenter's state changes later.
     */
    private void bindAccountButtons() {
        TextView currentIdText = ResourceHelper.findView(accountInfoView, "current_id_text");
        TextView bindStateText = ResourceHelper.findView(accountInfoView, "bind_state_text");
        Button switchBtn = ResourceHelper.findView(accountInfoView, "switch_btn");
        Button bindBtn = ResourceHelper.findView(accountInfoView, "bind_btn");
        Button deleteBtn = ResourceHelper.findView(accountInfoView, "delete_btn");
        Button modifyBtn = ResourceHelper.findView(accountInfoView, "modify_btn");
        // The switch button gets the single first primary colour for both background and text,
        // while the other three get the full primary colour array with the primary text colour.
        switchBtn.setBackground(DrawableFactory.createRoundedDrawable(theme.getColorPrimaries()[0],20));
        bindBtn.setBackground(DrawableFactory.createRoundedDrawable(theme.getColorPrimaries(),20));
        deleteBtn.setBackground(DrawableFactory.createRoundedDrawable(theme.getColorPrimaries(),20));
        modifyBtn.setBackground(DrawableFactory.createRoundedDrawable(theme.getColorPrimaries(),20));
        switchBtn.setTextColor(theme.getColorPrimaries()[0]);
        bindBtn.setTextColor(theme.getTextColorPrimary());
        deleteBtn.setTextColor(theme.getTextColorPrimary());
        modifyBtn.setTextColor(theme.getTextColorPrimary());
        // Modify shows only when canModify() is true, delete only when isDeletable() is true.
        modifyBtn.setVisibility(presenter.canModify()?View.VISIBLE:View.GONE);
        deleteBtn.setVisibility(presenter.isDeletable()?View.VISIBLE:View.GONE);
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.switchAccount();
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        currentIdText.setText(presenter.getCurrentIdText());
        bindStateText.setText(presenter.isBound() ?
                ResourceUtil.getString(accountInfoView.getContext(),"binded_text") :
                ResourceUtil.getString(accountInfoView.getContext(),"not_bind_text"));
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second guard besides hiding the button: a bound account makes the click a
                // no-op.
                if (presenter.isBound()){
                    return;
                }
                // The callback is handed to the main thread before bindAccount runs, so the two
                // may run in either order relative to each other.
                if (bindCallback != null) {
                    ThreadUtil.runOnMain(bindCallback);
                }
                presenter.bindAccount();
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        // Visibility is decided only here from the bind state at build time.
        if (presenter.isBound()) {
            bindBtn.setVisibility(View.GONE);
        }
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.deleteAccount();
            }
        });
        modifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               presenter.modifyAccount();
            }
        });

    }
    private void findLoadingView() {
        loadingView = ResourceHelper.findView(rootView, "loading_vp");
    }
    public static void show(final Activity activity, final Runnable bindCallback, AccountPresenter presenter) {
        theme = StyleConfig.getInstance(activity.getApplicationContext());
        AccountDialog accountDialog = new AccountDialog();
        accountDialog.initDialog(activity, bindCallback, presenter);
        accountDialog.showDialog();
    }

    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }
    /**
     * Runs before rootView is inflated, yet each callback dereferences rootView, so the presenter
     * must not invoke them until initDialog has finished. Posting to rootView moves the work onto
     * the UI thread.
     */
    private void bindPresenter(AccountPresenter presenter) {
        this.presenter = presenter;
        presenter.setLoadingCallback(new LoadingCallback() {
            @Override
            public void showLoading() {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        // loadingView stays null if the layout has no "loading_vp" view, so the
                        // loading callbacks quietly do nothing in that case.
                        if(loadingView == null){
                            return;
                        }
                        loadingView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void hideLoading() {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(loadingView == null){
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void showError(String message) {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The confirm is shown on the current activity, not on this dialog. Logout
                        // and dismiss happen only while the dialog field is non-null, that is, if
                        // no button has dismissed it yet.
                        AlertDialogHelper.showConfirm(ApplicationHolder.getCurrentActivity(), message, new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                if (dialog != null) {
                                    DataManager.getInstance().logout();
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                });
            }
        });
    }
    
    /**
     * The back button shows for any view except the account info view. The body is cleared before
     * adding, so it holds only the new view.
     */
    private void switchView(View view) {
        if(view == accountInfoView){
            backButton.setVisibility(View.GONE);
        }else{
            backButton.setVisibility(View.VISIBLE);
        }
        ResourceHelper.clearViews(bodyContainer);
        ResourceHelper.addView(bodyContainer, view);
    }
    /**
     * Supports two layouts. If "logo_bg" is present, it gets the primary gradient; otherwise
     * "dialog_bg", "title" and the back button must all exist, and the back button must be a
     * Button for the cast below.
     */
    private void initViews() {
        View bgView = ResourceHelper.findView(rootView, "out_body");
        bodyContainer = ResourceHelper.findView(rootView, "body");
        backButton = ResourceHelper.findView(rootView, "back_btn");
        (bgView == null ? bodyContainer : bgView).setBackground(DrawableFactory.createGradientDrawable(new int[]{theme.getBackgroundColor()}, ResourceHelper.getCornerRadii(0, 20)));
        View logoBg = ResourceHelper.findView(rootView, "logo_bg");

        if (logoBg != null) {
            logoBg.setBackground(DrawableFactory.createGradientDrawable(theme.getColorPrimaries(), ResourceHelper.getCornerRadii(20, 0)));
        } else {
            View dialogBg = ResourceHelper.findView(rootView, "dialog_bg");
            TextView title = ResourceHelper.findView(rootView, "title");
            dialogBg.setBackground(DrawableFactory.createRoundedDrawable(new int[]{theme.getBackgroundColor()},20));
            backButton.setBackground(DrawableFactory.createRoundedDrawable(theme.getColorPrimaries()[0],20));
            ((Button)backButton).setTextColor(theme.getColorPrimaries()[0]);
            title.setTextColor(theme.getColorPrimaries()[0]);
        }
        View closeBtn = ResourceHelper.findView(rootView, "close_btn");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchView(accountInfoView);
            }
        });
        // Closing runs the same bind callback as the bind button, so the caller is notified
        // whether or not binding happened.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bindCallback != null) {
                    ThreadUtil.runOnMain(bindCallback);
                }
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }


}
