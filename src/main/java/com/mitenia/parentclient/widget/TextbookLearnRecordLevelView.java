/*
 * Shows a score either as a fail panel with a rotated score or as a pass panel with one to three
 * stars. setScore posts the score as a message to a Handler on the thread that built the view, and
 * handleMessage then picks the panel and the number of stars by score range.
 */
package com.mitenia.parentclient.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitenia.parentclient.R;

public class TextbookLearnRecordLevelView extends LinearLayout implements Handler.Callback {

    private TextView tvScore;
    private ImageView imgStar1, imgStar2, imgStar3;
    private RotateTextView rotateTvScore;
    private RelativeLayout relScorePass, relScoreFail;

    private Handler handler;

    public TextbookLearnRecordLevelView(Context context) {
        this(context, null);
    }

    public TextbookLearnRecordLevelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextbookLearnRecordLevelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated unattached and then added, so the children are looked up through this view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_textbook_learn_record_level, null, false);
        addView(view);
        tvScore = (TextView) findViewById(R.id.tv_score);
        imgStar1 = (ImageView) findViewById(R.id.img_star_1);
        imgStar2 = (ImageView) findViewById(R.id.img_star_2);
        imgStar3 = (ImageView) findViewById(R.id.img_star_3);
        rotateTvScore = (RotateTextView) findViewById(R.id.rotateTv_score);
        relScorePass = (RelativeLayout) findViewById(R.id.rel_score_pass);
        relScoreFail = (RelativeLayout) findViewById(R.id.rel_score_fail);
        // The Handler is bound to the constructing thread's Looper and uses this view as its
        // callback.
        handler = new Handler(this);
    }

    /**
     * 0-59：失败
     * 60：及格
     * 70：良好
     * 90：优秀
     *
     * @param score
     */
    public void setScore(int score) {
        // The score travels in the message's what field; the update happens later, when the looper
        // delivers the message, not within this call.
        handler.sendEmptyMessage(score);
    }

    @Override
    public boolean handleMessage(Message msg) {
        int score = msg.what;
        // Ranges: below 60 fails, 60–69 shows one star, 70–89 two and 90 or more three; e.g. 75
        // shows "75分" with the first two stars. Negative scores match no branch and leave the view
        // as it was.
        if (score >= 0 && score < 60) {
            this.relScorePass.setVisibility(GONE);
            this.relScoreFail.setVisibility(VISIBLE);
            // The fail panel shows the score in the rotated text view; tvScore is left unchanged.
            rotateTvScore.setText(score + "分");
        } else if (score >= 60 && score < 70) {
            this.relScorePass.setVisibility(VISIBLE);
            this.relScoreFail.setVisibility(GONE);
            tvScore.setText(score + "分");
            imgStar1.setVisibility(VISIBLE);
            imgStar2.setVisibility(GONE);
            imgStar3.setVisibility(GONE);
        } else if (score >= 70 && score < 90) {
            this.relScorePass.setVisibility(VISIBLE);
            this.relScoreFail.setVisibility(GONE);
            tvScore.setText(score + "分");
            imgStar1.setVisibility(VISIBLE);
            imgStar2.setVisibility(VISIBLE);
            imgStar3.setVisibility(GONE);
        } else if (score >= 90) {
            this.relScorePass.setVisibility(VISIBLE);
            this.relScoreFail.setVisibility(GONE);
            tvScore.setText(score + "分");
            imgStar1.setVisibility(VISIBLE);
            imgStar2.setVisibility(VISIBLE);
            imgStar3.setVisibility(VISIBLE);
        }
        // Every message is reported as handled.
        return true;
    }


}
