package com.mitenia.parentclient.fragments

import com.google.gson.reflect.TypeToken
import com.mitenia.parentclient.entry.RecommendInfo

internal class FragmentLearnNewOnEventMainThreadListClosure : TypeToken<List<RecommendInfo>>()
