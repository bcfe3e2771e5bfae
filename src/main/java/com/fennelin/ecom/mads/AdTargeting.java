/*
 * Process-wide static store of user targeting data that getTargetingMap turns into string request
 * parameters. Setters replace a value, the add methods create a collection on first use and merge
 * into it, and the getters return read-only views. Every caller shares the same state until it is
 * set again.
 */
package com.fennelin.ecom.mads;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AdTargeting {

    /**
     * toString yields the numeric code sent as the "gender" parameter: "0", "1" or "2".
     */
    public enum Gender {
        UNKNOWN {
            @Override
            public String toString() {
                return "0";
            }
        },
        MALE {
            @Override
            public String toString() {
                return "1";
            }
        },
        FEMALE {
            @Override
            public String toString() {
                return "2";
            }
        }
    }

    private static Set<String> keywords;
    /**
     * Starts as UNKNOWN, so "gender"="0" is sent unless this is set to null.
     */
    private static Gender gender = Gender.UNKNOWN;
    private static Date birthday;
    private static Map<String, String> extras;
    private static Set<String> hobbies;
    private static String city;
    private static String zip;
    /**
     * Holds "0" or "1"; only "1" produces a "tm" entry.
     */
    private static String testMode = "0";

    public static void setGender(Gender gender) {
        AdTargeting.gender = gender;
    }

    public static Gender getGender() {
        return gender;
    }

    /**
     * Null is ignored, so once set, a birthday cannot be cleared here.
     */
    public static void setBirthday(Date birthday) {
        if (birthday != null)
            AdTargeting.birthday = birthday;
    }

    public static Date getBirthday() {
        return birthday;
    }

    public static void setCity(String city) {
        AdTargeting.city = city;
    }

    public static String getCity() {
        return city;
    }

    public static void setZip(String zip) {
        AdTargeting.zip = zip;
    }

    public static String getZip() {
        return zip;
    }

    /**
     * Stores the caller's set itself, so later addHobby calls write into that set.
     */
    public static void setHobbies(Set<String> hobbies) {
        AdTargeting.hobbies = hobbies;
    }

    public static void addHobby(String hobby) {
        if (hobbies == null) {
            hobbies = new HashSet<String>();
        }
        hobbies.add(hobby);
    }

    public static void addHobbies(Set<String> hobbies) {
        if (AdTargeting.hobbies == null) {
            AdTargeting.hobbies = new HashSet<String>();
        }
        AdTargeting.hobbies.addAll(hobbies);
    }

    public static Set<String> getHobbies() {
        // The view tracks later additions but refuses writes.
        return hobbies == null ? null : Collections.unmodifiableSet(hobbies);
    }


    public static void setKeywords(Set<String> keywords) {
        AdTargeting.keywords = keywords;
    }

    public static void addKeyword(String keyword) {
        if (keywords == null) {
            keywords = new HashSet<String>();
        }
        keywords.add(keyword);
    }

    public void addKeywords(Set<String> keywords) {
        if (AdTargeting.keywords == null) {
            AdTargeting.keywords = new HashSet<String>();
        }
        AdTargeting.keywords.addAll(keywords);
    }

    public static Set<String> getKeywords() {
        return keywords == null ? null : Collections.unmodifiableSet(keywords);
    }

    public static void setExtras(Map<String, String> extras) {
        AdTargeting.extras = extras;
    }

    /**
     * Keys go straight into the request map, where they can collide with the named parameters.
     */
    public static void addExtra(String key, String value) {
        if (extras == null) {
            extras = new HashMap<String, String>();
        }
        extras.put(key, value);
    }

    public static void addExtras(Map<String, String> extras) {
        if (AdTargeting.extras == null) {
            AdTargeting.extras = new HashMap<String, String>();
        }
        AdTargeting.extras.putAll(extras);
    }

    //For Test
    public static void setTestMode(boolean test) {
        if (test) {
            testMode = "1";
        } else {
            testMode = "0";
        }
    }

    /**
     * 获取请求post参数，key为
     * kw 关键字
     * gender 性别
     * bhd 生日
     * city 城市
     * zip 邮编
     * hob 爱好
     * tm 测试模式
     * 以及附加参数
     *
     * @return 请求参数
     */
    public static Map<String, String> getTargetingMap() {
        Map<String, String> requestMap = new HashMap<String, String>();

        if (keywords != null)
            requestMap.put("kw", joinSet(keywords));
        if (gender != null)
            requestMap.put("gender", getGender().toString());
        if (birthday != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            requestMap.put("bhd", sdf.format(birthday));
        }
        if (extras != null)
            requestMap.putAll(extras);

        if (city != null)
            requestMap.put("city", city);
        if (zip != null)
            requestMap.put("zip", zip);
        if (hobbies != null)
            requestMap.put("hob", joinSet(hobbies));

        if ("1".equals(testMode))
            requestMap.put("tm", testMode);

        return requestMap;
    }

    /**
     * Joins with commas in the set's iteration order: {"a","b"} may give "a,b" or "b,a"; null or
     * empty gives "".
     */
    private static String joinSet(Set<String> set) {
        if (set == null || set.isEmpty())
            return "";
        StringBuilder sb = new StringBuilder();
        Iterator<String> iter = set.iterator();

        while (iter.hasNext()) {
            sb.append(iter.next());
            if (iter.hasNext())
                sb.append(",");
        }

        return sb.toString();
    }

}
