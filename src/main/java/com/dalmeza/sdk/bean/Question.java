package com.dalmeza.sdk.bean;

/**
 * 帮助信息条目
 */
public class Question {
}
