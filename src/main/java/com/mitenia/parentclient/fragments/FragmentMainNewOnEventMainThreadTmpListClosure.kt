package com.mitenia.parentclient.fragments

import com.google.gson.reflect.TypeToken
import com.mitenia.parentclient.entry.ToyInfo

import java.util.ArrayList

internal class FragmentMainNewOnEventMainThreadTmpListClosure : TypeToken<ArrayList<ToyInfo>>()
