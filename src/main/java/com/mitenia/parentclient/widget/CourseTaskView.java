/*
 * Shows a card with three subject rows that start hidden, and each setXData call reveals one row
 * and stores its running and finished counts, course id and optional ext string in per-subject
 * fields. Tapping the math or English row puts those stored values into an Intent and starts the
 * matching task screen for a result. That launch goes through the activity passed to setActivity,
 * so setActivity has to be called before such a tap. The Chinese row only shows its counts.
 */
package com.mitenia.parentclient.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.activity.EnglishTaskActivity;
import com.mitenia.parentclient.activity.MathTaskActivity;

public class CourseTaskView extends FrameLayout implements View.OnClickListener {

    private TextView courseTaskTitle;
    private RelativeLayout rlChinese, rlMath, rlEnglish;
    private ImageView ivChinese, ivMath, ivEnglish;
    private TextView tvChinese, tvMath, tvEnglish, tvContentChinese, tvContentMath, tvContentEnglish;

    /**
     * Values kept from the last setXData call for each subject; onClick reads them back to build
     * the Intent extras.
     */
    private int englishRunningNum, chineseRunningNum, mathRunningNum, englishFinishNum, chineseFinishNum,
            mathFinishNum, chineseCid, mathCid,englishCid;
    /**
     * May stay null, in which case onClick leaves the ext extra out.
     */
    private String chineseExt, mathExt ,englishExt;
    /**
     * Host that starts the task screens for a result; it is set only through setActivity.
     */
    private Activity activity;

    public CourseTaskView(Context context) {
        super(context);
        initView(context);
    }


    public CourseTaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CourseTaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the layout without a parent and adds it as the only child, so the findViewById
     * calls below search that inflated tree. All three rows start GONE until their setXData call,
     * and each row sends its clicks to onClick.
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_course_task, null, false);
        addView(view);

        courseTaskTitle = findViewById(R.id.course_task_title);
        rlChinese = findViewById(R.id.rl_chinese);
        ivChinese = findViewById(R.id.iv_chinese);
        tvChinese = findViewById(R.id.tv_chinese);
        tvContentChinese = findViewById(R.id.tv_content_chinese);
        rlChinese.setVisibility(View.GONE);

        rlMath = findViewById(R.id.rl_math);
        ivMath = findViewById(R.id.iv_math);
        tvMath = findViewById(R.id.tv_math);
        tvContentMath = findViewById(R.id.tv_content_math);
        rlMath.setVisibility(View.GONE);

        rlEnglish = findViewById(R.id.rl_english);
        ivEnglish = findViewById(R.id.iv_english);
        tvEnglish = findViewById(R.id.tv_english);
        tvContentEnglish = findViewById(R.id.tv_content_english);
        rlEnglish.setVisibility(View.GONE);

        rlChinese.setOnClickListener(this);
        rlMath.setOnClickListener(this);
        rlEnglish.setOnClickListener(this);
    }

    /**
     * Hides the title and then the whole view; the subject rows keep whatever visibility they had.
     */
    public void setGone(){
        courseTaskTitle.setVisibility(GONE);
        setVisibility(GONE);
    }

    /**
     * 设置数据
     */
    public void setChineseData(int runningNum, int finishNum, int cid, String ext) {
        // Stores the values and reveals the row. For runningNum 3 and finishNum 5, the summary is
        // the first label, two spaces and 3, then " | ", then the second label, two spaces and 5.
        this.chineseCid = cid;
        this.chineseExt = ext;
        chineseRunningNum = runningNum;
        chineseFinishNum = finishNum;
        rlChinese.setVisibility(VISIBLE);
        StringBuilder format = new StringBuilder().append("进行中:").append("  ").append(chineseRunningNum).append(
                " ").append("|").append(" ").append("已完成:").append("  ").append(chineseFinishNum);
        tvContentChinese.setText(format);

    }

    /**
     * Same steps as the Chinese setter; the stored cid, counts and ext become the extras of the
     * English Intent in onClick.
     */
    public void setEnglishData(int runningNum, int finishNum, int cid, String ext) {
        this.englishCid = cid;
        this.englishExt = ext;
        englishRunningNum = runningNum;
        englishFinishNum = finishNum;
        rlEnglish.setVisibility(VISIBLE);
        StringBuilder format = new StringBuilder().append("进行中:").append("  ").append(englishRunningNum).append(
                " ").append("|").append(" ").append("已完成:").append("  ").append(englishFinishNum);
        tvContentEnglish.setText(format);

    }

    /**
     * Same steps again; onClick copies these values into the MathTaskActivity Intent.
     */
    public void setMathData(int runningNum, int finishNum, int cid, String ext) {
        this.mathCid = cid;
        this.mathExt = ext;
        mathRunningNum = runningNum;
        mathFinishNum = finishNum;
        rlMath.setVisibility(VISIBLE);
        StringBuilder format = new StringBuilder().append("进行中:").append("  ").append(mathRunningNum).append(
                " ").append("|").append(" ").append("已完成:").append("  ").append(mathFinishNum);
        tvContentMath.setText(format);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    /**
     * Branches on the id of the tapped row. The math and English branches send cid, finishnum and
     * runningnum, and add ext only when it is non-null. Both start their screen with request code
     * 999, so the host activity sees either result under that one code.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_chinese:

                break;
            case R.id.rl_math:
                //跳转到数学页面
                Intent intentMath = new Intent(getContext(), MathTaskActivity.class);
                intentMath.putExtra("cid", mathCid);
                intentMath.putExtra("finishnum", mathFinishNum);
                intentMath.putExtra("runningnum", mathRunningNum);
                if (mathExt != null) {
                    intentMath.putExtra("ext", mathExt);
                }
                // The activity field is dereferenced here, so setActivity must have run before
                // this row is tapped.
                activity.startActivityForResult(intentMath, 999);
                break;
            case R.id.rl_english:
                //跳转到英语页面
                Intent intentEnglish = new Intent(getContext(), EnglishTaskActivity.class);
                intentEnglish.putExtra("cid", englishCid);
                intentEnglish.putExtra("finishnum", englishFinishNum);
                intentEnglish.putExtra("runningnum", englishRunningNum);
                if (englishExt != null) {
                    intentEnglish.putExtra("ext", englishExt);
                }
                activity.startActivityForResult(intentEnglish, 999);
                break;
        }
    }

}
