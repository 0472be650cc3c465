package com.beldavia.bean;

public class ImageModel {
}
