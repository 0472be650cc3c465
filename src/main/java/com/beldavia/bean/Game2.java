package com.beldavia.bean;

public class Game2 {
}
