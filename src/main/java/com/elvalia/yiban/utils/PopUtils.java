/*
 * Builds a full-screen, focusable PopupWindow that pages through images in a ViewPager and shows a
 * current/total counter; the caller must show the returned window. initPopPhoto turns image ids
 * into URLs with Urls.getImgUrlNormal, and initPopPhotoSingle turns one file path into a file URI.
 * Both hand a URI array to initPop, whose adapter and page listener share that array. Tapping any
 * image dismisses the popup.
 */
package com.elvalia.yiban.utils;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.Urls;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * 查看大图的弹窗，点击图片关闭
 */
public class PopUtils {

    private BaseActivity activity;

    public PopUtils(BaseActivity activity, AppContext application) {
        this.activity = activity;
    }

    /**
     * 网络图片，参数为图片id
     */
    public PopupWindow initPopPhoto(String[] ids) {
        String[] uris = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            uris[i] = Urls.getImgUrlNormal(ids[i]);
        }
        return initPop(uris);
    }

    /**
     * 本地图片，参数为文件路径
     */
    public PopupWindow initPopPhotoSingle(String path) {
        return initPop(new String[]{Uri.fromFile(new File(path)).toString()});
    }

    private PopupWindow initPop(final String[] uris) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_photo_view, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        ViewPager pager = (ViewPager) contentView.findViewById(R.id.pop_photo_pager);
        final TextView tv_num = (TextView) contentView.findViewById(R.id.pop_photo_num);
        // The counter starts at 1 because the pager opens on page 0; an empty array reads "1/0"
        // and shows no page.
        tv_num.setText(1 + "/" + uris.length);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return uris.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so checking identity is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                SimpleDraweeView imageView = new SimpleDraweeView(activity);
                // FIT_CENTER scales the whole image to fit the screen without cropping.
                imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                imageView.setImageURI(Uri.parse(uris[position]));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The pager drops pages that leave its window, and instantiateItem builds a fresh
                // view when a page comes back.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so 1 is added for display.
                tv_num.setText((position + 1) + "/" + uris.length);
            }
        });
        return popupWindow;
    }
}
