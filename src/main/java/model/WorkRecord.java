package model;

public class WorkRecord {
    public String id;
}
