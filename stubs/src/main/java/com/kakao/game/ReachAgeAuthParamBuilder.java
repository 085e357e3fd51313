/*
 * Stand-in for the Kakao SDK's age-authentication parameters of reach games (not the real Kakao
 * SDK).
 */
package com.kakao.game;

import com.kakao.auth.AgeAuthParamBuilder;

public class ReachAgeAuthParamBuilder extends AgeAuthParamBuilder {
}
