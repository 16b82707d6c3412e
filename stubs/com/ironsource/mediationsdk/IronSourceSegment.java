// Stand-in for the IronSource SDK: only what IronSourceAdapter calls; no ads are fetched.
package com.ironsource.mediationsdk;

public class IronSourceSegment {
    private int age;
    public String gender;
    public int getAge() { return age; }
    public void setAge(int a) { age = a; }
    public void setGender(String g) { gender = g; }
}
