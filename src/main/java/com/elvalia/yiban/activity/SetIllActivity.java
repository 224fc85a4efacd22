/*
 * Lets the user pick and edit illness tags, shown both in a TagCloudView and in an IllFragment
 * that is given the same list. Tapping a tag in the cloud removes it and refreshes both views, and
 * any fragment interaction redraws the cloud from the list. The button returns the list with
 * result code 1.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.fragment.IllFragment;
import com.elvalia.yiban.view.TagCloudView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SetIllActivity extends BaseActivity implements View.OnClickListener, BaseFragment.OnFragmentInteractionListener {

    private Button btn;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    private TagCloudView tag;
    /**
     * The list handed to IllFragment.instance and TagCloudView, which both read it.
     */
    private List<String> list = new ArrayList<>();
    private IllFragment mIllFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_ill);
        fragmentManager = getSupportFragmentManager();
        initView();
    }

    private void initView() {
        btn = (Button) findViewById(R.id.set_ill_btn);
        tag = (TagCloudView) findViewById(R.id.set_ill_tag);

        btn.setOnClickListener(this);

        mIllFragment = IllFragment.instance(list);
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.set_ill_include, mIllFragment);
        fragmentTransaction.commit();
        tag.setTags(list);
        tag.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
            @Override
            public void onTagClick(int position) {
                // The position comes from the cloud, which was last drawn from this list, so the
                // index matches.
                list.remove(position);
                tag.setTags(list);
                mIllFragment.adapter_ill.notifyDataSetChanged();
            }
        });


    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    public void onFragmentInteraction(Object... param) {
        Log.v("flag", (String) param[0]);
        // Redraws the cloud from the list the fragment works on; the passed values are only
        // logged.
        tag.setTags(list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_ill_btn:
                Intent intent = new Intent();
                // The ArrayList is sent under "tag", and callers must check for result code 1.
                intent.putExtra("tag", (Serializable) list);
                setResult(1, intent);
                finish();
                break;
        }
    }
}
