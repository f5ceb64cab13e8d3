package com.mitenia.parentclient.fragments

import com.google.gson.reflect.TypeToken
import com.mitenia.parentclient.entry.ShareLessonInfo

class TextbookPushAllFragmentOnEventMainThreadInfosClosure2 : TypeToken<List<ShareLessonInfo>>()
