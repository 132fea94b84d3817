package com.ads.sdk

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType

object PinyinUtils {
    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
    }

    /** Chinese characters become their (first) pinyin, everything else stays as it is. */
    fun toPinyin(text: String): String = buildString {
        for (c in text) {
            // Null for characters without a pinyin reading, such as Latin letters or digits; these
            // are kept as they are.
            val pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format)
            // Characters with several readings take the first one.
            if (pinyin.isNullOrEmpty()) append(c) else append(pinyin[0])
        }
    }
}
