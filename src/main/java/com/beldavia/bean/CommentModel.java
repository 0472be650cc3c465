package com.beldavia.bean;

import java.io.Serializable;

public class CommentModel implements Serializable {
}
