/*
 * Collects wall-clock durations between matched start and stop calls, tracking sum, sum of
 * squares, minimum and maximum, and prints mean and standard deviation every hundred stops.
 */
package samples.perftest;

public class TimeStats {
	
	long _from;
	
	long _sum, _sum2;
	long _nIters;
	
	long _min;
	long _max;
	
	public TimeStats() {
		reset();
	}
	
	public void reset() {
		_sum = _sum2 = 0;
		_nIters = 0;
		// The extreme sentinels let the first measured duration become both the minimum and the
		// maximum.
		_min = Long.MAX_VALUE;
		_max = Long.MIN_VALUE;
	}
	
	public void start() {
		_from = System.currentTimeMillis();
	}
	
	public void stop() {
		long t2 = System.currentTimeMillis() - _from;
		_sum += t2;
		_sum2 += t2*t2;
		_nIters ++;
		if (t2 < _min) {
			_min = t2;
		}
		if (t2 > _max) {
			_max = t2;
		}
		if ((_nIters%100) == 0) {
			long avg = _sum / _nIters;
			long var = _sum2 / _nIters - avg * avg;
			double sd = 0;
			if (var > 0) {
				sd = Math.sqrt(var);
			}
			System.out.println("duration =" + t2 + ", AvgDuration = " + avg
					 + ", StdDev = " + sd + ", Min:" + _min + ", Max:" + _max);
		}
	}
	
}
