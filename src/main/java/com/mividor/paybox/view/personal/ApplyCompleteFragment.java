/*
 * Shows the confirmation page after an application succeeds. initView hides the header back
 * control, sets the success title and wires the one button, whose click finishes the hosting
 * activity.
 */
package com.mividor.paybox.view.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.activity.BaseFragment;

public class ApplyCompleteFragment extends BaseFragment {
    private TextView completeText;
    private Button applyButton;
    private BaseActivity activity;

    @Override
    public void initView() {
        // The host context must be a BaseActivity, or this cast fails.
        activity = (BaseActivity) context;
        applyButton = (Button) rootView.findViewById(R.id.apply_complete);
        completeText = (TextView) rootView.findViewById(R.id.complete_text);
        applyButton.setOnClickListener(this);
        // With head_back hidden, the apply_complete button is the page's own way to leave.
        rootView.findViewById(R.id.head_back).setVisibility(View.GONE);
        setTitle(R.string.as_apply_success);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.apply_complete:
                ((BaseActivity) context).finish();
                break;
            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is filled before the base onCreateView runs, because initView looks up every
        // widget through rootView.
        rootView = inflater.inflate(R.layout.fragment_apply_complete, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }
}
