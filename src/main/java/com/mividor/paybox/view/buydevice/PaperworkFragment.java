/*
 * Collects four certificate photos for the purchase flow. Each of the four tappable areas opens a
 * PhotoPicker tagged with a photo index. The fragment registers itself with BuyDeviceAct as the
 * PhotoListener, so a picked bitmap comes back through onPhotoChanged with that index.
 * onPhotoChanged hides the tapped area, shows the image in its place and sets the matching
 * uploaded flag. refreshNextButton then enables next only when all four flags are true, and next
 * shows the SEVENFRAGMENT page.
 */
package com.mividor.paybox.view.buydevice;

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
import com.mividor.paybox.widget.PhotoPicker;

/**
 * 证件照片上传页面
 */

public class PaperworkFragment extends BaseFragment implements BaseFragment.ClickActionListener, BuyDeviceAct.PhotoListener {

    private BuyDeviceAct activity;

    // 下一步按钮
    private Button nextButton;

    // 图片选择器
    public PhotoPicker photoPopup;

    // 四个证件照片的选择区域
    public RelativeLayout idLayout;
    public RelativeLayout cardLayout;
    public RelativeLayout frontLayout;
    public RelativeLayout backLayout;

    public ImageView idImage;
    public ImageView cardImage;
    public ImageView frontImage;
    public ImageView backImage;

    /**
     * Set only by onPhotoChanged on a non-null bitmap and reset in initView; refreshNextButton
     * needs all four to be true.
     */
    public boolean idUploaded = false;
    public boolean cardUploaded = false;
    public boolean frontUploaded = false;
    public boolean backUploaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_paperwork, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void initView() {
        activity = (BuyDeviceAct) context;

        // Must happen before any picker opens, since picked photos reach this page only through
        // this listener.
        activity.setPhotoListener(this);

        nextButton = (Button) rootView.findViewById(R.id.next_btn);

        idLayout = (RelativeLayout) rootView.findViewById(R.id.one_layout);
        cardLayout = (RelativeLayout) rootView.findViewById(R.id.two_layout);
        frontLayout = (RelativeLayout) rootView
                .findViewById(R.id.three_layout);
        backLayout = (RelativeLayout) rootView.findViewById(R.id.four_layout);

        idImage = (ImageView) rootView.findViewById(R.id.id_img);
        cardImage = (ImageView) rootView.findViewById(R.id.card_img);
        frontImage = (ImageView) rootView.findViewById(R.id.front_img);
        backImage = (ImageView) rootView.findViewById(R.id.back_img);

        // Images start hidden behind their tap areas and the flags are reset, so a rebuilt view
        // starts with nothing uploaded even when the fragment instance is reused.
        idImage.setVisibility(View.GONE);
        cardImage.setVisibility(View.GONE);
        frontImage.setVisibility(View.GONE);
        backImage.setVisibility(View.GONE);

        idUploaded = false;
        cardUploaded = false;
        frontUploaded = false;
        backUploaded = false;

        setTitle(R.string.ip_id_photo);

        addOnclickListener(nextButton);

        addOnclickListener(idLayout);
        addOnclickListener(cardLayout);
        addOnclickListener(frontLayout);
        addOnclickListener(backLayout);

        setClickActionListener(this);

        // Disabled until refreshNextButton sees all four photos.
        nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
        nextButton.setClickable(false);
    }

    /**
     * Recomputed from all four flags on every call, so calling it after any single change leaves
     * the button right. With three of four photos set, it stays gray and unclickable.
     */
    public void refreshNextButton() {
        if (idUploaded && cardUploaded && frontUploaded && backUploaded) {
            nextButton.setBackgroundResource(R.drawable.shape_bg);
            nextButton.setClickable(true);
        } else {
            nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
            nextButton.setClickable(false);
        }
    }

    @Override
    public void onPhotoChanged(Bitmap bitmap, int number) {
        // A null bitmap is ignored, leaving the area tappable and the flag unchanged; an index
        // outside the four constants is also ignored.
        if (bitmap != null) {
            switch (number) {
                case BuyDeviceAct.PHOTO_INDEX_1:
                    // The tap area is hidden once its photo is shown, so this slot can no longer
                    // be tapped through idLayout; the same holds for the other three cases.
                    idLayout.setVisibility(View.GONE);
                    idImage.setVisibility(View.VISIBLE);
                    idImage.setImageBitmap(bitmap);
                    idUploaded = true;
                    refreshNextButton();
                    break;
                case BuyDeviceAct.PHOTO_INDEX_2:
                    cardLayout.setVisibility(View.GONE);
                    cardImage.setVisibility(View.VISIBLE);
                    cardImage.setImageBitmap(bitmap);
                    cardUploaded = true;
                    refreshNextButton();
                    break;
                case BuyDeviceAct.PHOTO_INDEX_3:
                    frontLayout.setVisibility(View.GONE);
                    frontImage.setVisibility(View.VISIBLE);
                    frontImage.setImageBitmap(bitmap);
                    frontUploaded = true;
                    refreshNextButton();
                    break;
                case BuyDeviceAct.PHOTO_INDEX_4:
                    backLayout.setVisibility(View.GONE);
                    backImage.setVisibility(View.VISIBLE);
                    backImage.setImageBitmap(bitmap);
                    backUploaded = true;
                    refreshNextButton();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPreClick(View v) {
        switch (v.getId()) {
            case R.id.one_layout:
                // A new PhotoPicker is built on each tap with the slot's index, which
                // onPhotoChanged later uses to choose the slot. Only the latest picker is kept in
                // photoPopup.
                photoPopup = new PhotoPicker(rootView, activity, this, BuyDeviceAct.PHOTO_INDEX_1);
                photoPopup.show(Gravity.BOTTOM);
                break;
            case R.id.two_layout:
                photoPopup = new PhotoPicker(rootView, activity, this, BuyDeviceAct.PHOTO_INDEX_2);
                photoPopup.show(Gravity.BOTTOM);
                break;
            case R.id.three_layout:
                photoPopup = new PhotoPicker(rootView, activity, this, BuyDeviceAct.PHOTO_INDEX_3);
                photoPopup.show(Gravity.BOTTOM);
                break;
            case R.id.four_layout:
                photoPopup = new PhotoPicker(rootView, activity, this, BuyDeviceAct.PHOTO_INDEX_4);
                photoPopup.show(Gravity.BOTTOM);
                break;
            case R.id.next_btn:
                // No flag check here; what guards this step is that the button only becomes
                // clickable after all four photos are set.
                activity.showPage(BaseFragmentActivity.PageIndex.SEVENFRAGMENT);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPostClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                // Back closes the whole activity.
                activity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
