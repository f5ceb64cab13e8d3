package com.mitenia.parentclient.fragments

import com.google.gson.reflect.TypeToken
import com.mitenia.parentclient.entry.CurrentCourseModel

internal class FragmentLearnNewOnEventMainThreadListClosure2 : TypeToken<List<CurrentCourseModel>>()
