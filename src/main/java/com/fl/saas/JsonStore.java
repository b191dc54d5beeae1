package com.fl.saas;

/** Storage for the ad's JSON values. The controller creates one and keeps it for its life. */
final class JsonStore {
}
