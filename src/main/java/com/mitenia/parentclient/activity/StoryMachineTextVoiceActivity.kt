/*
 * Screen that shows the course-push title and hosts a TextbookPushAllFragment in its content
 * frame. Before it adds the fragment, it sets the status bar to white and turns dark mode on or
 * off from an intent flag.
 */
package com.mitenia.parentclient.activity

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.widget.TextView

import com.mitenia.parentclient.R
import com.mitenia.parentclient.fragments.TextbookPushAllFragment
import com.mitenia.parentclient.util.StatusBarUtil

class StoryMachineTextVoiceActivity: AppCompatActivity() {

    private var title : TextView? = null
    private var needStatusBarTint: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_story_machine_text_voice)
        title = findViewById(R.id.chat_toy_name)
        title?.setText("课程推送")
        val intent = intent
        // Without the "needStatusBarTint" extra the flag stays false, so dark mode is turned off.
        if (intent.hasExtra("needStatusBarTint")) {
            needStatusBarTint = intent.getBooleanExtra("needStatusBarTint", false)
        }
        if (needStatusBarTint)
            StatusBarUtil.darkMode(this, true ,Color.WHITE,255)
        else
            StatusBarUtil.darkMode(this, false ,Color.WHITE,255)
        if (savedInstanceState == null)
            addFragment(TextbookPushAllFragment())
    }

    /**
     * Adds the fragment to R.id.content_frame in a single committed transaction. It never replaces
     * anything already in the frame.
     */
    fun addFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().run {
            add(R.id.content_frame, fragment)
            commit()
        }
    }
}
