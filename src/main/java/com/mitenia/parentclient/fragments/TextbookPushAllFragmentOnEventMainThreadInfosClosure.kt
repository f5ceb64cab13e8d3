package com.mitenia.parentclient.fragments

import com.google.gson.reflect.TypeToken
import com.mitenia.parentclient.entry.StoryMachineChapterInfo

class TextbookPushAllFragmentOnEventMainThreadInfosClosure : TypeToken<List<StoryMachineChapterInfo>>()
