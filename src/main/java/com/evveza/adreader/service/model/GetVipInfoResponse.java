package com.evveza.adreader.service.model;

/**
 * The server's answer about the user's VIP membership (VipInfoTypeToken's type); no caller reads
 * its fields.
 */
public class GetVipInfoResponse {
}
