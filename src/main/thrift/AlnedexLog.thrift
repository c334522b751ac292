namespace java com.alnedex.log

struct AlnedexLog {
  1: string content,
  2: i32 type = -1,
  3: i32 user_id = -1
}

service AlnedexLogService {
  bool saveLogToTable(1: AlnedexLog log),
  bool saveLogToFile(1: AlnedexLog log),
  string getBusinessDetail(1: i32 business_type, 2: i32 business_id),
  i32 checkOfObject(1: i32 businessType, 2: i32 businessId, 3: i32 actionType, 4: string reason)
}
