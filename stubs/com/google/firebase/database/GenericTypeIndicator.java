// Stand-in for the Firebase Realtime Database client: captures a generic type for DataSnapshot.getValue.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
