package com.velralin.home;

public interface FirebaseDBCalls {
    void onDataChanged(String type, String carId, String value, int counter);
    void onDataRemoved(String type);
    void onDataChanged2(String type);
    void onDataRemoved2(String type);
    void onDataAdded();
    void onDataAdded2();
}
