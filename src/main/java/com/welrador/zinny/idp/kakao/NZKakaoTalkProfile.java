/*
 * Wraps a Kakao Talk profile as keyed entries of an NZObject, copying nickname, image URLs and
 * country code once at construction so each getter reads its value back by key.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZObject;

public class NZKakaoTalkProfile
  extends NZObject
{
  private static final String KEY_COUNTRY_ISO = "countryISO";
  private static final String KEY_NICKNAME = "nickname";
  private static final String KEY_PROFILE_IMAGE_URL = "profileImageUrl";
  private static final String KEY_THUMBNAIL_URL = "thumbnailUrl";
  private static final String TAG = "NZKakaoTalkProfile";
  private static final long serialVersionUID = -970236282037393388L;
  
  NZKakaoTalkProfile(KakaoTalkProfile talkProfile)
  {
    NZLog.d("NZKakaoTalkProfile", "NZKakaoTalkProfile: " + talkProfile);
    // A null profile stores no entries, so the object stays empty.
    if (talkProfile != null)
    {
      // These literal keys equal the KEY_ constants; a getter must use the same string as its put,
      // or it reads a different entry.
      put("nickname", talkProfile.getNickName());
      put("profileImageUrl", talkProfile.getProfileImageUrl());
      put("thumbnailUrl", talkProfile.getThumbnailUrl());
      put("countryISO", talkProfile.getCountryISO());
    }
  }
  
  public String getCountryISO()
  {
    return (String)get("countryISO");
  }
  
  public String getNickname()
  {
    return (String)get("nickname");
  }
  
  public String getProfileImageUrl()
  {
    return (String)get("profileImageUrl");
  }
  
  public String getThumbnailUrl()
  {
    return (String)get("thumbnailUrl");
  }
}
