/*
 * Runs the identity-card step of a login flow. Next is enabled once 15 or more characters are
 * typed, and it sends the trimmed text to ValidateIdentityCard. The reply arrives in netFinishOk:
 * yesNo "1" replaces this screen with SetPayPwdFragment, passing the flow id on, and any other
 * value shows the wrong-identity toast. The title-bar back button removes the fragment.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.comm.FragmentActivityBase;
import com.valnolor.cpb.comm.FragmentBase;
import com.valnolor.cpb.customview.CEditText;
import com.valnolor.cpb.customview.CTitle;
import com.valnolor.cpb.user.login.mode.ValidateIdentityCard;

/**
 * 输入身份证界面
 */
public class InputIdFragment extends FragmentBase {
    private CEditText idEdit;
    private Button nextButton;
    /**
     * Set in onViewCreated before initViews, whose listeners use it.
     */
    FragmentActivityBase activity;

    /**
     * Read from the arguments and passed unchanged to the set-pay-password step.
     */
    private String flowId;
    private CTitle titleBar;

    private void submitIdentity() {
        // Submit only runs from the button, which enables at 15 or more characters, so this branch is
        // not reached that way. An entry of exactly 15 enables the button.
        if (idEdit.getText().length() < 15) {
            Toast toast = Toast.makeText(getActivity(),
                    getString(R.string.wrong_identify), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            // The length is measured before trimming, so a 15-character entry ending in a space is
            // sent as 14 characters.
            activity.showWaitDialog("");
            ValidateIdentityCard.validateIdentityCard(idEdit.getText().trim(),
                    (FragmentActivityBase) getActivity(), InputIdFragment.class.getName());
        }

    }

    private void initViews(View view) {
        flowId = this.getArguments().getString("flowId");
        LogUtil.logVerbose("Test", "InputIdFragment flowId:" + flowId);
        titleBar = (CTitle) view.findViewById(R.id.title_input_id);
        titleBar.setTitle(getString(R.string.fill_identity_number));
        titleBar.setTitleClick(new CTitle.TitleClick() {

            @Override
            public void rightClick(View v) {

            }

            @Override
            public void leftClick(View v) {
                activity.remove(InputIdFragment.this.getClass().getName());

            }
        });

        idEdit = (CEditText) view.findViewById(R.id.edit_input_id);
        idEdit.addWatcher(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // There is no upper limit here; any length of 15 or more keeps Next enabled, and
                // deleting below 15 disables it again.
                if (idEdit.getText().length() >= 15) {
                    nextButton.setEnabled(true);
                    nextButton.setTextColor(Color.WHITE);

                } else {
                    nextButton.setEnabled(false);
                    nextButton.setTextColor(Color.WHITE);
                }
            }
        });
        nextButton = (Button) view.findViewById(R.id.btn_input_id);
        nextButton.setEnabled(false);
        nextButton.setTextColor(Color.WHITE);

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitIdentity();

            }
        });

    }

    @Override
    public void resetFocus() {
        idEdit.getEditText().requestFocus();
        super.resetFocus();
    }

    @Override
    public void netFinishOk(String operationType, BaseRes response) {
        if (RequestInfo.VALIDATE_IDENTIFY_CARD.getOperationType().equals(
                operationType)) {
            activity.hideWaitDialog();
            ValidateIdentityCard res = (ValidateIdentityCard) response;
            if (res.head.code == NetworkResultInfo.SUCCESS.getValue()) {

                if ("1".equals(res.body.yesNo)) {
                    // 验证通过
                    // 跳转到设置支付密码界面
                    SetPayPwdFragment setPayPwd = new SetPayPwdFragment();
                    Bundle args = new Bundle();
                    args.putString("flowId", flowId);
                    setPayPwd.setArguments(args);
                    activity.forwardReplace(setPayPwd);

                } else {
                    Toast toast = Toast.makeText(getActivity(),
                            getString(R.string.wrong_identify), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            } else {
                activity.showNoteDialog(null, res.head.msg);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.input_id_activity, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (FragmentActivityBase) this.getActivity();

        initViews(view);
    }

}
