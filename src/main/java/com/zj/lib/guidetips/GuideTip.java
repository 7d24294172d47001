/*
 * An immutable pair of a numeric tip type and its text. isPriorityType counts any type of 10 or
 * more as priority, so 10 is true and 9 is false.
 */
package com.zj.lib.guidetips;

public class GuideTip {
    public static boolean isPriorityType(int type) {
        return type >= 10;
    }

    private final int type;
    private final String text;

    public GuideTip(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "GuideTips{" +
                "type=" + type +
                ", tips='" + text + '\'' +
                '}';
    }
}
