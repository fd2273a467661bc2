package com.velvitix.mzkk.bean;

/**
 * Value type of the shorts page's favour result LiveData; nothing posts it yet.
 */
public class FavorVideoOption {
}
