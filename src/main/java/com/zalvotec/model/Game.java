package com.zalvotec.model;

public class Game {
}
