package com.mitenia.parentclient.fragments

import com.google.gson.reflect.TypeToken
import com.mitenia.parentclient.entry.MainRecommendInfo

internal class FragmentMainNewGetRecommendListClosure : TypeToken<List<MainRecommendInfo>>()
