/*
 * Stand-in for Google Play services' com.google.android.gms.plus.model.people.Person (sign-in
 * service): the signed-in person, as Plus.PeopleApi gives it.
 */
package com.google.android.gms.plus.model.people;

public interface Person {

    String getDisplayName();
}
