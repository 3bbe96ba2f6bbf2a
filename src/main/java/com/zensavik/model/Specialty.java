/*
 * Maps the four care specialty keys to their Chinese display labels and back; any input outside
 * those four yields an empty string.
 */
package com.zensavik.model;

public class Specialty {
    /**
     * The key is trimmed before matching, so padded input still matches; a null argument throws
     * NullPointerException.
     */
    public static String getSpecialtyCHS(String en) {
        String s = en.trim();
        return s.equals("daily_care_for_common_chronic_diseases_of_old_people")?"慢病日常护理":s.equals("disabling_chronic_diseases_of_old_people_care")?"慢病康复护理"
                :s.equals("postoperative_care_at_hospital")?"医院术后护理":s.equals("other_professional_care")?"其他护理专业":"";
    }
    /**
     * Unlike getSpecialtyCHS, the label is not trimmed, so it must match exactly; null throws.
     */
    public static String getSpecialtyEN(String chs) {
        return chs.equals("慢病日常护理")?"daily_care_for_common_chronic_diseases_of_old_people":chs.equals("慢病康复护理")?"disabling_chronic_diseases_of_old_people_care"
                :chs.equals("医院术后护理")?"postoperative_care_at_hospital":chs.equals("其他护理专业")?"other_professional_care":"";
    }

}
