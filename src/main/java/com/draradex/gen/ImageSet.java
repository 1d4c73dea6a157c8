package com.draradex.gen;

/**
 * One image placed on the output: a logo, a background or the signature. just is "l", "c" or
 * "r"; sizes are in points before scale is applied.
 */
public class ImageSet {
	private String path;
	private double scale;
	private String just = "";
	private int dist;
	private int leftOffSet;
	private int posX;
	private int posY;
	private int xSize;
	private int ySize;

	public ImageSet() {
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public String getJust() {
		return just;
	}

	public void setJust(String just) {
		this.just = just;
	}

	public int getDist() {
		return dist;
	}

	public void setDist(int dist) {
		this.dist = dist;
	}

	public int getLeftOffSet() {
		return leftOffSet;
	}

	public int getPosX() {
		return posX;
	}

	public void setPosX(int posX) {
		this.posX = posX;
	}

	public int getPosY() {
		return posY;
	}

	public void setPosY(int posY) {
		this.posY = posY;
	}

	public int getxSize() {
		return xSize;
	}

	public void setxSize(int xSize) {
		this.xSize = xSize;
	}

	public int getySize() {
		return ySize;
	}

	public void setySize(int ySize) {
		this.ySize = ySize;
	}
}
