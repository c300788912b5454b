// Stand-in for Braze's gender values (a marketing service).
package com.appboy.enums;

public enum Gender {
    UNKNOWN,
    MALE,
    FEMALE
}
