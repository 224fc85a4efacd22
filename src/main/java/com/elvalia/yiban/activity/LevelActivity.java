/*
 * Shows the user's level from the Level object passed in the "level" extra. The screen shows the
 * current level, two levels on each side with their connecting lines, the experience still needed,
 * the user's avatar, and a grid of score explanation texts. The texts depend on the saved user
 * type. Tapping the explain view opens LevelExplainActivity.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.AppConstants;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.ImageUrls;
import com.elvalia.yiban.model.Level;
import com.elvalia.yiban.utils.DateUtils;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.view.MyMesureGridView;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 等级
 */
public class LevelActivity extends BaseActivity implements View.OnClickListener {
    private TextView explainView;
    private TextView leftLevel1;
    private TextView leftLevel2;
    private TextView lineLeft1;
    private TextView lineLeft2;
    private TextView lineLeft3;
    private TextView rightLevel1;
    private TextView rightLevel2;
    private TextView lineRight1;
    private TextView lineRight2;
    private TextView lineRight3;
    private SimpleDraweeView levelImage;
    private TextView nowLevel;
    private TextView toNextLevel;
    private TextView login5View;
    private TextView login10View;
    private TextView login20View;
    private TextView login30View;
    private MyMesureGridView scoreGrid;
    private ListCommonAdapter scoreAdapter;
    /**
     * Chosen in onCreate before initViews, which gives them to the grid adapter.
     */
    private String[] levelExplainTexts;
    private Level level;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);
        // initViews reads this without a null check, so a caller must put a Level under "level".
        level = (Level) getIntent().getSerializableExtra("level");
        // User type "1" gets its own score texts; any other value, including the default "" when
        // none is saved, gets the general ones.
        if (((String) SPUtils.get(application, "login_user_type", "")).equals("1")) {
            levelExplainTexts = AppConstants.LEVEL_SCORE_EXPLAINS_TYPE_ONE;
        } else {
            levelExplainTexts = AppConstants.LEVEL_SCORE_EXPLAINS;
        }
        initViews();
    }

    private void initViews() {
        explainView = (TextView) findViewById(R.id.level_explain);
        leftLevel1 = (TextView) findViewById(R.id.level_left1);
        leftLevel2 = (TextView) findViewById(R.id.level_left2);
        lineLeft1 = (TextView) findViewById(R.id.level_line_left1);
        lineLeft2 = (TextView) findViewById(R.id.level_line_left2);
        lineLeft3 = (TextView) findViewById(R.id.level_line_left3);
        rightLevel1 = (TextView) findViewById(R.id.level_right1);
        rightLevel2 = (TextView) findViewById(R.id.level_right2);
        lineRight1 = (TextView) findViewById(R.id.level_line_right1);
        lineRight2 = (TextView) findViewById(R.id.level_line_right2);
        lineRight3 = (TextView) findViewById(R.id.level_line_right3);
        levelImage = (SimpleDraweeView) findViewById(R.id.level_img);
        nowLevel = (TextView) findViewById(R.id.level_now);
        toNextLevel = (TextView) findViewById(R.id.level_tonext);
        login5View = (TextView) findViewById(R.id.level_login5);
        // Fake bold makes the Paint draw thicker glyphs without needing a bold typeface.
        login5View.getPaint().setFakeBoldText(true);
        login10View = (TextView) findViewById(R.id.level_login10);
        login10View.getPaint().setFakeBoldText(true);
        login20View = (TextView) findViewById(R.id.level_login20);
        login20View.getPaint().setFakeBoldText(true);
        login30View = (TextView) findViewById(R.id.level_login30);
        login30View.getPaint().setFakeBoldText(true);
        scoreGrid = (MyMesureGridView) findViewById(R.id.level_score_explain);
        explainView.setOnClickListener(this);
        nowLevel.setText("Lv" + level.getUser_level_info().getLevel());
        // The neighbour labels are plain arithmetic on the level: at Lv5 they read Lv3, Lv4, Lv6
        // and Lv7. Values past either end are hidden by the switch below.
        leftLevel1.setText("Lv" + (level.getUser_level_info().getLevel() - 1));
        leftLevel2.setText("Lv" + (level.getUser_level_info().getLevel() - 2));
        rightLevel1.setText("Lv" + (level.getUser_level_info().getLevel() + 1));
        rightLevel2.setText("Lv" + (level.getUser_level_info().getLevel() + 2));
        // next_need is shown as given, followed by the experience-points text.
        toNextLevel.setText("距下一级升级还需：" + level.getUser_level_info().getNext_need() + "经验值");
        // The avatar URL is built from the logged-in user's id, not from the Level object.
        levelImage.setImageURI(Uri.parse(ImageUrls.getAvatarUrl(application.getLoginInfo().getUser_id())));
        // Hide the neighbouring level markers that fall outside the level range
        switch (level.getUser_level_info().getLevel()) {
            // At Lv0 and Lv1 the left labels would read below Lv1 (Lv0 and Lv-1 at Lv1), so both
            // left labels and all three left lines are hidden.
            case 0:
            case 1:
                leftLevel1.setVisibility(View.INVISIBLE);
                leftLevel2.setVisibility(View.INVISIBLE);
                lineLeft1.setVisibility(View.INVISIBLE);
                lineLeft2.setVisibility(View.INVISIBLE);
                lineLeft3.setVisibility(View.INVISIBLE);
                break;
            // At Lv2 only the far label Lv0 and the outer two left lines are hidden; Lv1 and the
            // first left line stay.
            case 2:
                leftLevel2.setVisibility(View.INVISIBLE);
                lineLeft2.setVisibility(View.INVISIBLE);
                lineLeft3.setVisibility(View.INVISIBLE);
                break;
            // 17 and 18 mirror the low end on the right; at 18 both right labels and all right
            // lines are hidden, and any level above 18 hides nothing.
            case 17:
                rightLevel2.setVisibility(View.INVISIBLE);
                lineRight2.setVisibility(View.INVISIBLE);
                lineRight3.setVisibility(View.INVISIBLE);
                break;
            case 18:
                rightLevel1.setVisibility(View.INVISIBLE);
                rightLevel2.setVisibility(View.INVISIBLE);
                lineRight1.setVisibility(View.INVISIBLE);
                lineRight2.setVisibility(View.INVISIBLE);
                lineRight3.setVisibility(View.INVISIBLE);
                break;
        }
        // The Object overloads forward to String ones, since every item is one of the explanation
        // texts.
        scoreAdapter = new ListCommonAdapter(this, R.layout.item_level_score_explain, DateUtils.arrayToList(levelExplainTexts)) {
            @Override
            public void convert(ViewHolder viewHolder, Object item) {
                convert(viewHolder, (String) item);
            }

            // Selecting an item does nothing, and getSelectedItem returns null.
            public void onItemSelect(Object item, boolean isSelect) {
                onItemSelect((String) item, isSelect);
            }

            public Object getSelectedItem() {
                return getSelectedText();
            }

            public void onItemSelect(String item, boolean isSelect) {
            }

            public String getSelectedText() {
                return null;
            }

            public void convert(ViewHolder viewHolder, String item) {
                viewHolder.setText(R.id.level_score_explain_text, item);
                // Items at positions 0, 1 and 2 get the grey_f2 background; position 3 and later
                // get white.
                if (viewHolder.getItemPosition() < 3) {
                    viewHolder.setBackgroundColor(R.id.level_score_explain_text, getResources().getColor(R.color.grey_f2));
                } else {
                    viewHolder.setBackgroundColor(R.id.level_score_explain_text, getResources().getColor(R.color.white));
                }
            }
        };
        scoreGrid.setAdapter(scoreAdapter);
    }

    /**
     * No refresh commands are handled on this screen.
     */
    @Override
    public void refresh(Object... objects) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.level_explain:
                startActivity(new Intent(this, LevelExplainActivity.class));
                break;
        }
    }
}
