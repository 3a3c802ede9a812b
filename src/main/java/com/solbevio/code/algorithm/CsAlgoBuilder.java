package com.solbevio.code.algorithm;

import com.solbevio.mode.RoleDataInfo;

/**
 * Body composition of one measurement from height, weight, sex (1 male, 0 female), age and the
 * foot-to-foot impedance r1 (ohm), after published bio-impedance models:
 * fat-free mass from the impedance index H²/R (Deurenberg et al. 1991), water as 73.2 % of the
 * fat-free mass (its usual hydration), bone mineral as 5 % of it, skeletal muscle after
 * Janssen et al. (2000), basal metabolism after Katch-McArdle. With r1 <= 0 every value is 0.
 */
public class CsAlgoBuilder {

    private static final float HYDRATION = 0.732f;
    private static final float MINERAL = 0.05f;

    private final int height;
    private final float weight;
    private final byte sex;
    private final int age;
    private final float r1;

    public CsAlgoBuilder(int height, float weight, byte sex, int age, float r1) {
        this.height = height;
        this.weight = weight;
        this.sex = sex;
        this.age = age;
        this.r1 = r1;
    }

    private boolean valid() {
        return r1 > 0 && height > 0 && weight > 0;
    }

    /**
     * Fat-free mass in kg, kept between 40 % and 97 % of the weight.
     */
    private float getFatFreeMass() {
        if (!valid()) {
            return 0;
        }
        float ffm = 0.34f * height * height / r1 + 0.1534f * height + 0.273f * weight
                - 0.127f * age + 4.56f * (sex == 1 ? 1 : 0) - 12.44f;
        return Math.max(0.4f * weight, Math.min(0.97f * weight, ffm));
    }

    public float getFatPercent() {
        return valid() ? (weight - getFatFreeMass()) / weight * 100f : 0;
    }

    public float getWaterPercent() {
        return valid() ? HYDRATION * getFatFreeMass() / weight * 100f : 0;
    }

    /**
     * Bone mass in kg.
     */
    public float getBoneMass() {
        return MINERAL * getFatFreeMass();
    }

    /**
     * Skeletal muscle as a percentage of the weight.
     */
    public float getMusclePercent() {
        if (!valid()) {
            return 0;
        }
        float smm = 0.401f * height * height / r1 + 3.825f * (sex == 1 ? 1 : 0) - 0.071f * age + 5.102f;
        return Math.max(0, Math.min(smm, getFatFreeMass())) / weight * 100f;
    }

    /**
     * Basal metabolism in kcal a day.
     */
    public float getBMR() {
        return valid() ? 370f + 21.6f * getFatFreeMass() : 0;
    }

    /**
     * Protein as a percentage of the weight: fat-free mass less its water and mineral.
     */
    public float getPMPercent() {
        return valid() ? getFatFreeMass() * (1f - HYDRATION - MINERAL) / weight * 100f : 0;
    }

    /**
     * Visceral fat level (1..30, 1-9 standard), estimated from fat percentage and age.
     */
    public float getVisceralFat() {
        if (!valid()) {
            return 0;
        }
        float fat = getFatPercent();
        float level = sex == 1 ? (fat - 10f) * 0.5f + (age - 20) * 0.1f
                : (fat - 20f) * 0.4f + (age - 20) * 0.08f;
        return Math.max(1, Math.min(30, Math.round(level)));
    }

    public int getBodyAge() {
        return valid() ? calBodyAge(height, weight, sex, age, getFatPercent()) : 0;
    }

    /**
     * Obesity degree in %: (weight - standard weight) / standard weight * 100. The standard
     * weight is the record's bw when set, else the height formula of Algorithm.calOD.
     */
    public static float calOD(RoleDataInfo data, int height, float weight, byte sex, int age) {
        float bw = data != null ? data.getBw() : 0;
        if (bw > 0) {
            return (weight - bw) / bw * 100f;
        }
        return Algorithm.calOD(height, weight, sex);
    }

    /**
     * Protein % from fat % and water %.
     */
    public static float calPM(float weight, byte sex, float fat, float water) {
        return Algorithm.calPM(weight, sex, fat, water);
    }

    /**
     * Body age: the real age moved by half a year per point of fat % above (or below) the
     * middle of the standard band (16 % men, 27 % women), or by a year per BMI point off 22 when
     * there is no fat value; at most 10 years either way, and an adult's never below 18.
     */
    public static int calBodyAge(int height, float weight, byte sex, int age, float fat) {
        float shift;
        if (fat > 0) {
            shift = (fat - (sex == 1 ? 16f : 27f)) * 0.5f;
        } else {
            float m = height / 100f;
            shift = weight / (m * m) - 22f;
        }
        int bodyAge = age + Math.round(Math.max(-10f, Math.min(10f, shift)));
        return Math.max(bodyAge, Math.min(age, 18));
    }
}
