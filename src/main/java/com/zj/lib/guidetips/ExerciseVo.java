/*
 * Mutable data holder for one exercise. ExercisesUtils.parseExercises fills it field by field from
 * one JSON entry, and toString lists every field for debugging.
 */
package com.zj.lib.guidetips;

import java.util.List;

public class ExerciseVo {
    public int exerciseId;
    public String exerciseName;
    public String introduce;

    public String unit;
    public String imagePath;
    public String videoUrl;
    public boolean alternation;
    /**
     * Never 0 after parsing, because parseExercises replaces 0 with 1000.
     */
    public int speed;
    /**
     * Built by parseTips and can be empty.
     */
    public List<GuideTip> coachTips;

    @Override
    public String toString() {
        return "ExerciseVo{" +
                "id=" + exerciseId +
                ", name='" + exerciseName + '\'' +
                ", introduce='" + introduce + '\'' +
                ", unit='" + unit + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", alternation=" + alternation +
                ", speed=" + speed +
                ", coachTips=" + coachTips +
                '}';
    }
}
