package com.mitenia.parentclient.fragments

import com.google.gson.reflect.TypeToken
import com.mitenia.parentclient.entry.QueryMidInfo

internal class ChildCartonFragmentOnEventMainThreadQueryMidInfoClosure : TypeToken<QueryMidInfo>()
