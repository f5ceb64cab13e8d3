package com.mitenia.parentclient.fragments

import com.google.gson.reflect.TypeToken
import com.mitenia.parentclient.entry.CourseTaskModel

internal class FragmentLearnNewOnEventMainThreadListClosure3 : TypeToken<List<CourseTaskModel>>()
