/*
 * Collects two photos, an ID photo and a card photo, before the next page can be opened. initView
 * registers this fragment as the photo callback on the hosting ModifyReceiBankAct. Taps on a
 * placeholder or its image open a PhotoPicker tagged 1 or 2, and onPhotoChanged puts the returned
 * bitmap into the matching ImageView and marks it uploaded. updateNextButton enables the next
 * button only when both flags are set, and the next button then shows the fourth page.
 */
package com.mividor.paybox.view.personal;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.apply.buydevice.BuyDeviceAct;
import com.mividor.paybox.activity.personal.ModifyReceiBankAct;
import com.mividor.paybox.widget.PhotoPicker;

public class IdPhotoFragment extends BaseFragment implements BaseFragment.ClickActionListener, BuyDeviceAct.PhotoListener {

    private Button              nextButton;
    public RelativeLayout       idLayout;
    public RelativeLayout       cardLayout;
    public ImageView            idImage;
    public ImageView            cardImage;
    /**
     * Both flags start false and are reset in initView. Only a non-null bitmap in onPhotoChanged
     * sets them, and nothing here sets them back.
     */
    public boolean              idUploaded  = false;
    public boolean              cardUploaded = false;
    public PhotoPicker          photoPicker;
    private ModifyReceiBankAct  modifyAct;

    /**
     * Recomputed after each photo. The button stays grey and unclickable until both photos exist,
     * so a single photo leaves next disabled.
     */
    public void updateNextButton() {
        if (this.idUploaded && this.cardUploaded) {
            this.nextButton.setBackgroundResource(R.drawable.shape_bg);
            this.nextButton.setClickable(true);
        } else {
            this.nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
            this.nextButton.setClickable(false);
        }
    }

    @Override
    public void onPhotoChanged(Bitmap bitmap, int id) {
        // A null bitmap, or an id other than 1 or 2, changes nothing. Example: photo 1 arrives, so
        // idUploaded is true but cardUploaded is false, and next stays grey; photo 2 then makes
        // both true and next turns clickable.
        if (bitmap != null) {
            switch (id) {
                case 1: // id card photo
                    this.idLayout.setVisibility(View.GONE);
                    this.idImage.setVisibility(View.VISIBLE);
                    this.idImage.setImageBitmap(bitmap);
                    this.idUploaded = true;
                    this.updateNextButton();
                    break;
                case 2:
                    this.cardLayout.setVisibility(View.GONE);
                    this.cardImage.setVisibility(View.VISIBLE);
                    this.cardImage.setImageBitmap(bitmap);
                    this.cardUploaded = true;
                    this.updateNextButton();
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onPreClick(View parent) {
        switch (parent.getId()) {
            case R.id.one_layout:
            case R.id.id_img:
                // A new picker is made per tap. Its last argument, 1 here and 2 below, is the id
                // that onPhotoChanged switches on.
                photoPicker = new PhotoPicker(this.rootView, modifyAct, this, 1);
                photoPicker.show(Gravity.BOTTOM);
                break;
            case R.id.two_layout:
            case R.id.card_img:
                photoPicker = new PhotoPicker(this.rootView, modifyAct, this, 2);
                photoPicker.show(Gravity.BOTTOM);
                break;
            case R.id.id_photo_next:
                this.modifyAct.showPage(BaseFragmentActivity.PageIndex.FOURFRAGMENT);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPostClick(View parent) {
        switch (parent.getId()) {
            case R.id.head_back:
                // Back returns to the host's second page instead of finishing the host.
                this.modifyAct.showPage(BaseFragmentActivity.PageIndex.TWOFRAGMENT);
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        this.modifyAct = (ModifyReceiBankAct) context;
        this.modifyAct.setPhotoCallback(this);
        this.nextButton = (Button) this.rootView.findViewById(R.id.id_photo_next);
        // setOnClickListener makes the button clickable, so the setClickable(false) at the end of
        // initView must come after this call to keep next disabled.
        this.nextButton.setOnClickListener(this);
        this.idLayout = (RelativeLayout) this.rootView.findViewById(R.id.one_layout);
        this.cardLayout = (RelativeLayout) this.rootView.findViewById(R.id.two_layout);
        this.idImage = (ImageView) this.rootView.findViewById(R.id.id_img);
        this.cardImage = (ImageView) this.rootView.findViewById(R.id.card_img);
        this.idImage.setVisibility(View.GONE);
        this.cardImage.setVisibility(View.GONE);
        // Resetting the flags here means a rebuilt view starts with next disabled, even if this
        // instance kept earlier values.
        this.cardUploaded = false;
        this.idUploaded = false;
        this.addOnclickListener(this.idLayout);
        this.addOnclickListener(this.cardLayout);
        this.addOnclickListener(this.idImage);
        this.addOnclickListener(this.cardImage);
        this.setClickActionListener(this);
        this.nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
        this.nextButton.setClickable(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_id_photo, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return this.rootView;
    }
}
