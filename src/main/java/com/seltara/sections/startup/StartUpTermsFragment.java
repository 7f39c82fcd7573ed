/*
 * Shows the terms-and-privacy page from app assets and two HTML agreement lines, each with a
 * checkbox. The Agree button is enabled only while both boxes are ticked. Agree first reports
 * acceptance to the server with the saved signup login token. On success it dispatches handleAgree
 * to the handler given via setHandler, or else to this fragment, which onViewCreated installs as
 * the default. Disagree skips the server and dispatches handleDisagree straight away, with the
 * same preference. The default handlers either load the signup data as the logged-in account and
 * move to the newsletter screen, or log out, drop the signup data and move to the thanks screen.
 */
package com.seltara.sections.startup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.SignupData;
import com.elrevik.core.delegate.TBResponse;

import org.json.JSONObject;

public class StartUpTermsFragment extends Fragment
        implements View.OnClickListener, ITAndCCommand, CompoundButton.OnCheckedChangeListener
{
    private static final int TERMSANDPRIVACY_WEB = R.id.termsAndPrivacyWebView;
    /**
     * Kept in constants so onClick can use them as switch case labels.
     */
    private static final int AGREE_BTN = R.id.btnAgree;
    private static final int DISAGREE_BTN = R.id.btnDisagree;
    private static final int AGREE_CHB_1 = R.id.chb_agree_1;
    private static final int AGREE_MESSAGE_WEB_1 = R.id.agree_message_webView_1;
    private static final int AGREE_CHB_2 = R.id.chb_agree_2;
    private static final int AGREE_MESSAGE_WEB_2 = R.id.agree_message_webView_2;
    private static final int view_layout = R.layout.startup_terms_fragment;

    private WebView _webTermsAndPrivacy = null;
    private Button _btnAgree = null;
    private Button _btnDisagree = null;
    private CheckBox _chbAgree_1 = null;
    private WebView _webAgreeMessage_1 = null;
    private CheckBox _chbAgree_2 = null;
    private WebView _webAgreeMessage_2 = null;
    /**
     * Optional external handler; when set it takes precedence over _defaultHandler for both agree
     * and disagree.
     */
    private ITAndCCommand _handler = null;
    /**
     * Assigned to this in onViewCreated, so it stays null if the view lookup block is skipped.
     */
    private ITAndCCommand _defaultHandler = null;
    private String _termsText = "";
    /**
     * Captured as the sender passed to handleAgree from the server callback.
     */
    private StartUpTermsFragment _thisInstance = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(view_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View thisView = this.getView();
        if (thisView != null) {

            _webTermsAndPrivacy = (WebView)thisView.findViewById(R.id.termsAndPrivacyWebView);
            _btnAgree = (Button)thisView.findViewById(R.id.btnAgree);
            _btnDisagree = (Button)thisView.findViewById(R.id.btnDisagree);

            _chbAgree_1 = (CheckBox)thisView.findViewById(R.id.chb_agree_1);
            _webAgreeMessage_1 = (WebView)thisView.findViewById(R.id.agree_message_webView_1);
            _chbAgree_2 = (CheckBox)thisView.findViewById(R.id.chb_agree_2);
            _webAgreeMessage_2 = (WebView)thisView.findViewById(R.id.agree_message_webView_2);

            // The asset file name comes from a string resource, so each locale can point at its
            // own HTML file under termsAndPrivacy.
            String url = "file:///android_asset/termsAndPrivacy/"+ this.getResources().getString(R.string.Startup_Terms_and_Privacy_html);

            _webTermsAndPrivacy.loadUrl(url);
            _webTermsAndPrivacy.setWebViewClient(new TermsWebViewClient(this.getActivity()));
            _webTermsAndPrivacy.getSettings().setDefaultFontSize(14);

            // The agreement text is HTML held in string resources and loaded inline with a UTF-8
            // MIME type rather than from a URL.
            _webAgreeMessage_1.loadData(this.getActivity().getResources().getString(R.string.Registration_Flow5_AgreePolicy_1), "text/html; charset=UTF-8", null );
            _webAgreeMessage_1.setWebViewClient(new TermsWebViewClient(this.getActivity()));

            _webAgreeMessage_2.loadData(this.getActivity().getResources().getString(R.string.Registration_Flow5_AgreePolicy_2), "text/html; charset=UTF-8", null );
            _webAgreeMessage_2.setWebViewClient(new TermsWebViewClient(this.getActivity()));

            _btnAgree.setOnClickListener(this);
            _btnDisagree.setOnClickListener(this);
            // Both boxes share one listener, which rechecks both states on every change.
            _chbAgree_1.setOnCheckedChangeListener(this);
            _chbAgree_2.setOnCheckedChangeListener(this);

            _defaultHandler = this;
            _thisInstance = this;

            Global.AppGlobal.toggleWeatherBar(false, false);
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case AGREE_BTN:

                // Agree goes through a server call before any handler runs, whereas Disagree below
                // dispatches immediately.
                this.handleAcceptTandC();

                break;
            case DISAGREE_BTN:

                if (_handler != null) _handler.handleDisagree(this);
                else if(_defaultHandler != null) _defaultHandler.handleDisagree(this);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Both boxes are checked regardless of which one changed. Unticking either one dims the
        // button to 30% opacity and disables it. Nothing here sets the button before the first
        // change.
        if (_chbAgree_1.isChecked() && _chbAgree_2.isChecked()){
            _btnAgree.setAlpha(1);
            _btnAgree.setEnabled(true);


        }
        else {
            _btnAgree.setAlpha(0.3f);
            _btnAgree.setEnabled(false);

        }
    }

    /**
     * Can be called before or after the view exists, since onClick and the server callback read
     * _handler only when they fire.
     */
    public void setHandler(ITAndCCommand handler) { _handler = handler; }

    @Override
    public void handleAgree(StartUpTermsFragment sender) {
        // Requires SignupData.savedInstance to be non-null. Its login-result JSON becomes the
        // account manager's current data before the next screen is pushed.
        DCAccountManager.getInstance().setDataByJSONObject(SignupData.savedInstance.toLoginResultJson());

        StartupSubscribeNewsLetter subscribeFrag = new StartupSubscribeNewsLetter();
        DCGlobal.FragmentActivityUtils.pushContentToStack(this.getActivity(), subscribeFrag);
    }

    @Override
    public void handleDisagree(StartUpTermsFragment sender) {
        DCAccountManager.getInstance().logout();
        // Cleared after logout, so later code reading SignupData.savedInstance sees null.
        SignupData.savedInstance = null;

        StartupThanksFragment thanksFragment = new StartupThanksFragment();
        DCGlobal.FragmentActivityUtils.pushContentToStack(this.getActivity(), thanksFragment);
    }

    private void handleAcceptTandC(){
        Global.DCDialog.showLoadingDialog(this.getActivity());
        // Dereferences SignupData.savedInstance.loginToken, so the saved signup data must still
        // exist when Agree is tapped.
        DCAccountManager.instance.updateReadTAndC(SignupData.savedInstance.loginToken, new TBResponse() {
            // Read when the callback object is created, before the request returns.
            StartUpTermsFragment sender = StartUpTermsFragment.this._thisInstance;
            @Override
            public void onErrorResponse(VolleyError error) {
                Global.DCDialog.hideLoadingDialog();
                Global.DCDialog.showErrorAlertDialog(error, StartUpTermsFragment.this.getActivity(), null);
            }

            @Override
            public void onResponse(JSONObject response) {
                // Every callback path hides the loading dialog before doing anything else, so the
                // dialog never outlives the request.
                Global.DCDialog.hideLoadingDialog();
                // Same dispatch order as Disagree: the external handler if set, otherwise the
                // fragment's own handleAgree.
                if (StartUpTermsFragment.this._handler != null ) StartUpTermsFragment.this._handler.handleAgree(sender);
                else if (StartUpTermsFragment.this._defaultHandler != null ) StartUpTermsFragment.this._defaultHandler.handleAgree(sender);

            }

            @Override
            public void resultFalseHandler(String errorCode) {
                Global.DCDialog.hideLoadingDialog();
                Global.DCDialog.showErrorAlertDialog(errorCode, StartUpTermsFragment.this.getActivity(), null);
            }
        });
    }


}
