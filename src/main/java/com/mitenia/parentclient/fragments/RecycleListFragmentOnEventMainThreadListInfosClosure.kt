package com.mitenia.parentclient.fragments

import com.google.gson.reflect.TypeToken
import com.mitenia.parentclient.entry.PlayMenuListInfo

internal class RecycleListFragmentOnEventMainThreadListInfosClosure : TypeToken<List<PlayMenuListInfo>>()
