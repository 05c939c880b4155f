package com.obvanix.utils.net;

/**
 * network.NetworkUtils under the name QrLogin and PayOrder import.
 */
public class NetworkUtils extends network.NetworkUtils {
}
