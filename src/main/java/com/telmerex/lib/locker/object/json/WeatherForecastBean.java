package com.telmerex.lib.locker.object.json;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class WeatherForecastBean extends BaseElementBean {

	private static final long serialVersionUID = 1L;

	private String liveWeatherDuFileName;
	private String liveWeatherDuHdpiFileName;
	private int liveWeatherDuHeight;
	private int liveWeatherDuWidth;
	private String liveWeatherErrorFileName;
	private String liveWeatherErrorHdpiFileName;
	private int liveWeatherErrorHeight;
	private int liveWeatherErrorWidth;
	private String[] liveWeatherFileName;
	private String[] liveWeatherHdpiFileName;
	private int liveWeatherHeight;
	private String liveWeatherHuaShiDuFileName;
	private String liveWeatherHuaShiDuHdpiFileName;
	private int liveWeatherWidth;
	private int liveWeatherX;
	private int liveWeatherY;
	private int viewHeight;
	private int viewWidth;
	private String weatherFDuFileName;
	private String weatherFDuHdpiFileName;
	private int weatherFDuHeight;
	private int weatherFDuWidth;
	private String weatherFErrorFileName;
	private String weatherFErrorHdpiFileName;
	private int weatherFErrorHeight;
	private int weatherFErrorWidth;
	private String[] weatherFFileName;
	private String weatherFGangFileName;
	private String weatherFGangHdpiFileName;
	private int weatherFGangHeight;
	private int weatherFGangWidth;
	private String[] weatherFHdpiFileName;
	private int weatherFHeight;
	private String weatherFHuaShiDuFileName;
	private String weatherFHuaShiDuHdpiFileName;
	private int weatherFWidth;
	private int weatherFX;
	private int weatherFY;

	public String getLiveWeatherDuFileName() {
		return liveWeatherDuFileName;
	}

	public String getLiveWeatherDuHdpiFileName() {
		return liveWeatherDuHdpiFileName;
	}

	public int getLiveWeatherDuHeight() {
		return liveWeatherDuHeight;
	}

	public int getLiveWeatherDuWidth() {
		return liveWeatherDuWidth;
	}

	public String getLiveWeatherErrorFileName() {
		return liveWeatherErrorFileName;
	}

	public String getLiveWeatherErrorHdpiFileName() {
		return liveWeatherErrorHdpiFileName;
	}

	public int getLiveWeatherErrorHeight() {
		return liveWeatherErrorHeight;
	}

	public int getLiveWeatherErrorWidth() {
		return liveWeatherErrorWidth;
	}

	public String[] getLiveWeatherFileName() {
		return liveWeatherFileName;
	}

	public String[] getLiveWeatherHdpiFileName() {
		return liveWeatherHdpiFileName;
	}

	public int getLiveWeatherHeight() {
		return liveWeatherHeight;
	}

	public String getLiveWeatherHuaShiDuFileName() {
		return liveWeatherHuaShiDuFileName;
	}

	public String getLiveWeatherHuaShiDuHdpiFileName() {
		return liveWeatherHuaShiDuHdpiFileName;
	}

	public int getLiveWeatherWidth() {
		return liveWeatherWidth;
	}

	public int getLiveWeatherX() {
		return liveWeatherX;
	}

	public int getLiveWeatherY() {
		return liveWeatherY;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	public int getViewWidth() {
		return viewWidth;
	}

	public String getWeatherFDuFileName() {
		return weatherFDuFileName;
	}

	public String getWeatherFDuHdpiFileName() {
		return weatherFDuHdpiFileName;
	}

	public int getWeatherFDuHeight() {
		return weatherFDuHeight;
	}

	public int getWeatherFDuWidth() {
		return weatherFDuWidth;
	}

	public String getWeatherFErrorFileName() {
		return weatherFErrorFileName;
	}

	public String getWeatherFErrorHdpiFileName() {
		return weatherFErrorHdpiFileName;
	}

	public int getWeatherFErrorHeight() {
		return weatherFErrorHeight;
	}

	public int getWeatherFErrorWidth() {
		return weatherFErrorWidth;
	}

	public String[] getWeatherFFileName() {
		return weatherFFileName;
	}

	public String getWeatherFGangFileName() {
		return weatherFGangFileName;
	}

	public String getWeatherFGangHdpiFileName() {
		return weatherFGangHdpiFileName;
	}

	public int getWeatherFGangHeight() {
		return weatherFGangHeight;
	}

	public int getWeatherFGangWidth() {
		return weatherFGangWidth;
	}

	public String[] getWeatherFHdpiFileName() {
		return weatherFHdpiFileName;
	}

	public int getWeatherFHeight() {
		return weatherFHeight;
	}

	public String getWeatherFHuaShiDuFileName() {
		return weatherFHuaShiDuFileName;
	}

	public String getWeatherFHuaShiDuHdpiFileName() {
		return weatherFHuaShiDuHdpiFileName;
	}

	public int getWeatherFWidth() {
		return weatherFWidth;
	}

	public int getWeatherFX() {
		return weatherFX;
	}

	public int getWeatherFY() {
		return weatherFY;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		super.onDestroy();
		liveWeatherDuFileName = null;
		liveWeatherDuHdpiFileName = null;
		liveWeatherErrorFileName = null;
		liveWeatherErrorHdpiFileName = null;
		liveWeatherFileName = null;
		liveWeatherHdpiFileName = null;
		liveWeatherHuaShiDuFileName = null;
		liveWeatherHuaShiDuHdpiFileName = null;
		weatherFDuFileName = null;
		weatherFDuHdpiFileName = null;
		weatherFErrorFileName = null;
		weatherFErrorHdpiFileName = null;
		weatherFFileName = null;
		weatherFGangFileName = null;
		weatherFGangHdpiFileName = null;
		weatherFHdpiFileName = null;
		weatherFHuaShiDuFileName = null;
		weatherFHuaShiDuHdpiFileName = null;
	}
}
