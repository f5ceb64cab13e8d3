package com.mitenia.parentclient.fragments

import com.google.gson.reflect.TypeToken
import com.mitenia.parentclient.entry.DemandMedia

internal class RecycleListFragmentOnEventMainThreadListClosure4 : TypeToken<List<DemandMedia>>()
