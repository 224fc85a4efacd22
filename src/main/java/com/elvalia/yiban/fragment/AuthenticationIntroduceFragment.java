/*
 * Collects the personal-introduction part of a doctor's authentication form: a set of chosen
 * diseases plus four free-text fields. Tapping a label opens SetIllActivity or EditActivity for a
 * result. onActivityResult copies what comes back into list or the matching content view, keyed by
 * request codes 1 to 5. The host calls checkParam first and, only when it returns true, setParam
 * to copy the collected values into a request map.
 */
package com.elvalia.yiban.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.EditActivity;
import com.elvalia.yiban.activity.SetIllActivity;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.db.GenericDAO;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.TagCloudView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 医生认证：个人简介
 */
public class AuthenticationIntroduceFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private TextView tv_disease, tv_honor, tv_experience, tv_message, tv_book, tv_honor_content, tv_experience_content, tv_message_content, tv_book_content;
    /**
     * Disease names chosen in SetIllActivity. Empty until the first accepted result arrives, and
     * replaced whole by each later one rather than merged.
     */
    private List<String> list = new ArrayList<String>();
    private TagCloudView tag_disease;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_authentication_introduce, container, false);
        initView();
        return view;
    }

    private void initView() {
        tv_disease = (TextView) view.findViewById(R.id.authentication_introduce_disease);
        tag_disease = (TagCloudView) view.findViewById(R.id.authentication_introduce_disease_tag);
        tv_honor = (TextView) view.findViewById(R.id.authentication_introduce_honor);
        tv_honor_content = (TextView) view.findViewById(R.id.authentication_introduce_honor_content);
        tv_experience = (TextView) view.findViewById(R.id.authentication_introduce_experience);
        tv_experience_content = (TextView) view.findViewById(R.id.authentication_introduce_experience_content);
        tv_message = (TextView) view.findViewById(R.id.authentication_introduce_message);
        tv_message_content = (TextView) view.findViewById(R.id.authentication_introduce_message_content);
        tv_book = (TextView) view.findViewById(R.id.authentication_introduce_book);
        tv_book_content = (TextView) view.findViewById(R.id.authentication_introduce_book_content);
        tv_disease.setOnClickListener(this);
        tv_honor.setOnClickListener(this);
        tv_experience.setOnClickListener(this);
        tv_message.setOnClickListener(this);
        tv_book.setOnClickListener(this);
    }

    /**
     * Returns false when no disease is chosen. In that case it also reopens the picker with
     * request code 1, so the result lands in the same branch as a tap on the disease label.
     */
    public boolean checkParam() {
        if (list.size() == 0) {
            ToastUtil.showShort(application, "请选择擅长疾病！");
            Intent intent = new Intent(baseActivity, SetIllActivity.class);
            startActivityForResult(intent, 1);
            return false;
        }
        return true;
    }

    /**
     * Must run only after checkParam returned true: with an empty list both builders stay empty
     * and deleteCharAt(-1) throws. Each name is looked up in GenericDAO one by one, so names and
     * ids keep the same order.
     */
    public void setParam(Map<String, String> params) {
        StringBuilder sb_name = new StringBuilder();
        StringBuilder sb_id = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb_name.append(list.get(i) + ",");
            sb_id.append(GenericDAO.getInstance(application).getIllId(list.get(i)));
            sb_id.append(",");
        }
        // Drops the trailing comma the loop leaves. For example, names ["A", "B"] build "A,B," and
        // become "A,B", and ids 3 and 7 become "3,7".
        sb_name.deleteCharAt(sb_name.length() - 1);
        sb_id.deleteCharAt(sb_id.length() - 1);
        params.put("ills_info", sb_name.toString());
        params.put("ills_id", sb_id.toString());
        params.put("honour", tv_honor_content.getText().toString());
        params.put("experience", tv_experience_content.getText().toString());
        params.put("send_word", tv_message_content.getText().toString().trim());
        params.put("books", tv_book_content.getText().toString().trim());
        // Province, city and county are sent as the fixed value "1"; nothing on this screen
        // chooses them.
        params.put("pro_id", "1");
        params.put("city_id", "1");
        params.put("county_id", "1");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match those set in onClick: 1 diseases, 2 honours, 3 experience, 4
        // message, 5 books. Only a result code of 1 is applied, so a cancel (result code 0) leaves
        // the earlier value and visibility as they were.
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    // The "tag" extra is cast unchecked to a list of strings and becomes the list
                    // that checkParam and setParam read.
                    list = (List<String>) data.getSerializableExtra("tag");
                    tag_disease.setVisibility(View.VISIBLE);
                    tag_disease.setTags(list);
                }
                break;
            case 2:
                if (resultCode == 1) {
                    tv_honor_content.setVisibility(View.VISIBLE);
                    tv_honor_content.setText(data.getStringExtra("content"));
                }
                break;
            case 3:
                if (resultCode == 1) {
                    tv_experience_content.setVisibility(View.VISIBLE);
                    tv_experience_content.setText(data.getStringExtra("content"));
                }
                break;
            case 4:
                if (resultCode == 1) {
                    tv_message_content.setVisibility(View.VISIBLE);
                    tv_message_content.setText(data.getStringExtra("content"));
                }
                break;
            case 5:
                if (resultCode == 1) {
                    tv_book_content.setVisibility(View.VISIBLE);
                    tv_book_content.setText(data.getStringExtra("content"));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each EditActivity launch passes the title and hint of the field being edited; the
        // request code chosen here decides which content view onActivityResult fills.
        switch (v.getId()) {
            case R.id.authentication_introduce_disease:
                intent = new Intent(baseActivity, SetIllActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.authentication_introduce_honor:
                intent = new Intent(baseActivity, EditActivity.class);
                intent.putExtra("title", "曾获荣誉");
                intent.putExtra("hint", "请填写曾获荣誉");
                startActivityForResult(intent, 2);
                break;
            case R.id.authentication_introduce_experience:
                intent = new Intent(baseActivity, EditActivity.class);
                intent.putExtra("title", "从医经历");
                intent.putExtra("hint", "请填写从医经历");
                startActivityForResult(intent, 3);
                break;
            case R.id.authentication_introduce_message:
                intent = new Intent(baseActivity, EditActivity.class);
                intent.putExtra("title", "医生寄语");
                intent.putExtra("hint", "请填写医生寄语");
                startActivityForResult(intent, 4);
                break;
            case R.id.authentication_introduce_book:
                intent = new Intent(baseActivity, EditActivity.class);
                intent.putExtra("title", "论文书籍");
                intent.putExtra("hint", "请填写论文书籍");
                startActivityForResult(intent, 5);
                break;
        }
    }
}
