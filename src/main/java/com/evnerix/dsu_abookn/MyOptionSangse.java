package com.evnerix.dsu_abookn;

/** The option screen as MyOption_New_Sub2 opens it before API 18: the same screen. */
public class MyOptionSangse extends MyOptionSangse2 {
}
