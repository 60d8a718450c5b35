/*
 * Wraps an IMetadataClient so ingest code can register its types, create data source and data
 * frame instances with tags and an operation record, search, update and fetch instances, and
 * rebuild a Spark DataFrame from a stored instance. Each request goes through setTargetRepository,
 * and each instance id built from a uuid goes through setRepositoryId, so that calls aim at the
 * optional repository the proxy holds. createDataSource and createDataFrame look the name up first
 * and return an existing id; otherwise they create the instance, then tag it with its own and its
 * parents' tags, then record the operation. Most client failures are logged with an error code and
 * rethrown as CatalogClientException.
 */
package com.ibm.analytics.ngp.ingest.catalog

import org.apache.spark.sql.{DataFrame, SQLContext}
import com.ibm.analytics.oms._
import com.ibm.analytics.oms.instance.OMInstance
import com.ibm.analytics.oms.instance.{IOMInstance, OMInstanceId}
import com.ibm.analytics.oms.model.{OMRepositoryId, OMTraitType, OMTypeId}
import scala.collection.JavaConversions._
import CatalogClient._
import CatalogImplicits._
import org.json4s._
import org.json4s.jackson.JsonMethods._
import org.slf4j.LoggerFactory

import scala.util.{Failure, Success, Try}

/**
 * When repo is None, requests and ids are sent without a target repository, because both helpers
 * below leave them untouched.
 */
private[catalog] case class ClientProxy(repo : Option[OMRepositoryId], client: IMetadataClient) {
  private val logger = LoggerFactory.getLogger(getClass)

  def setTargetRepository(request: MetadataRequest): Unit =  {
    repo match {
      case Some(x) => request.setTargetRepository(x)
      case None =>
    }
  }

  def setRepositoryId(omInstanceId: OMInstanceId): Unit = {
    repo match {
      case Some(x) => omInstanceId.setRepositoryId(x)
      case None =>
    }
  }

  /**
   * Returns the type ids registered under omsPackage. A null id list from the client becomes an
   * empty array, so callers can use contains without a null check.
   */
  def listTypes() = {
    val listTypesRequest = new ListTypesRequest(omsPackage)
    setTargetRepository(listTypesRequest)
    Try(client.listTypes(listTypesRequest)) match {
      case Success(x) =>
        val listTypesResponse = x
        if (listTypesResponse.getTypeIds == null) Array[OMTypeId]()
        else listTypesResponse.getTypeIds.toArray
      case Failure(x) =>
        logger.error( s"""${ErrorCodes.LIBRARY_ERR_PREFIX}_${ErrorCodes.INGEST_ERR_PREFIX}_${ErrorCodes.OMS_LIST_TYPES_FAILURE} ${x.getMessage}""")
        throw new CatalogClientException(s"Listing entities from metadata failed", x)
    }
  }

  /**
   * Register types managed by Ingest
   */
  def registerTypes() = {
    // Only ingest types whose type id is not already listed are registered, and no request is sent
    // when none are missing, so repeated calls register each type at most once.
    val registeredTypes = listTypes()

    val typesToRegister = ingestTypes.filter(x => !registeredTypes.contains(x.getTypeId))
    if (!typesToRegister.isEmpty) {
      val registerRequest = new RegisterTypesRequest()
      setTargetRepository(registerRequest)
      typesToRegister.foreach( x => registerRequest.addTypeToRegister(x))
      try {
        client.registerTypes(registerRequest)
      } catch {
        case x: Throwable =>
          logger.error( s"""${ErrorCodes.LIBRARY_ERR_PREFIX}_${ErrorCodes.INGEST_ERR_PREFIX}_${ErrorCodes.OMS_REGISTER_TYPES_FAILURE}${x.getMessage}""")
          throw new CatalogClientException(s"Registering entities in metadata failed", x)
      }
    }
  }

  /**
   * Lookup by name makes this idempotent: when an instance with this name exists, its id is
   * returned and its tags, attributes and operation are left as they are.
   */
  def createDataSource(e: DataSourceEntity): String = {
    findByName(MetaType.DataSource, e.name) match {
      case Some(x) => x.getId
      case None =>
        val omInstanceId = createInstance(MetaType.DataSource, e.name, e.description, e.attributes)
        val tags = combineTags(e.tags, e.superTypes)
        ensureTags(omInstanceId, tags)
        // Runs after the instance exists, because the operation refers to the new id as its
        // output.
        setOperation(omInstanceId, e)
        omInstanceId.getId
    }
  }

  /**
   * Create a dataframe if does not already exist
   */
  def createDataFrame(e: DataFrameEntity): String = {
    // The same lookup-then-create sequence as createDataSource, but for the DataFrame type.
    findByName(MetaType.DataFrame, e.name) match {
      case Some(x) => x.getId
      case None =>
        val omInstanceId = createInstance(MetaType.DataFrame, e.name, e.description, e.attributes)
        val tags = combineTags(e.tags, e.superTypes)
        ensureTags(omInstanceId, tags)
        setOperation(omInstanceId, e)
        omInstanceId.getId
    }
  }

  /**
    * Record the ingest operation if one is specified
    * @param omInstanceId the id of the new data set
    * @param entity the data set entity
    * @return nothing
    */
  private def setOperation(omInstanceId: OMInstanceId, entity: DataSetEntity): Unit = {

    // When the attributes have no INGEST_OPERATION entry, getOrElse yields None and no operation
    // is created.
    entity.attributes.getOrElse(INGEST_OPERATION, None) match {
      case op: String =>
          val operation = new OMInstance
          operation.setType(ingestOperation)
          // The parent ids and the new id are sorted so the name does not depend on parent order;
          // for op "copy", parents "b" and "a" and new id "c", the name is "copy(a,b,c)".
          val ids = (entity.superTypes++Array(omInstanceId.getId)).sorted
          operation.set("name", op + "(" + ids.mkString(",") + ")")
          // Each parent is fetched so the input id carries its type id; a failed fetch here is not
          // wrapped and propagates as the client's own exception.
          operation.addReferredInstances("inputs",
            entity.superTypes.map { case x =>
              val superId = new OMInstanceId
              superId.setId(x)
              setRepositoryId(superId)
              val getInstanceByIdRequest = new GetInstanceByIdRequest(superId)
              setTargetRepository(getInstanceByIdRequest)
              val getInstanceByIdResponse = client.getInstance(getInstanceByIdRequest)
              val inputId = getInstanceByIdResponse.getInstance.getInstanceId
              inputId.setTypeId(getInstanceByIdResponse.getInstance.getType.getTypeId)
              inputId
          }.toSeq)
        operation.addReferredInstance("outputs", omInstanceId)
        val createInstancesRequest = new CreateInstancesRequest(operation)
        setTargetRepository(createInstancesRequest)
        client.createInstances(createInstancesRequest)
      case None => /* skip */
    }
  }

    // Picks the OMS type from metaType, skips a null description, copies every attribute as given,
    // and returns the first id in the create response.
    def createInstance(metaType: MetaType.MetaType, name: String, description: String, attributes: Map[String, Any]) = {
    val instance = new OMInstance
    val instanceType = metaType match {
      case MetaType.DataSource => ingestDataSource
      case MetaType.DataFrame => ingestDataFrame
      case MetaType.Operation => ingestOperation
    }
    instance.setType(instanceType)
    instance.set("name", name)
    if (description != null) instance.set("description", description)
    attributes.foreach { case (k, v: Any) =>
      instance.set(k, v)
    }
    val createInstancesRequest = new CreateInstancesRequest(instance)
    setTargetRepository(createInstancesRequest)
    Try(client.createInstances(createInstancesRequest)) match {
      case Success(x) =>
        val createInstancesResponse = x
        createInstancesResponse.getIdList.get(0)
      case Failure(x) =>
        logger.error( s"""${ErrorCodes.LIBRARY_ERR_PREFIX}_${ErrorCodes.INGEST_ERR_PREFIX}_${ErrorCodes.OMS_CREATE_INSTANCE_FAILURE} ${x.getMessage}""")
        throw new CatalogClientException("Registering entities in metadata failed", x)
    }
  }

  private def findByName(metaType: MetaType.MetaType, name: String) = {
    // Builds a query of the form <package>_<metaType> where name="<name>", with the name placed
    // between quotes as given.
    val query = omsPackage.getName + "_" + metaType.toString + " where name=\"" + name + "\""
    val searchRequest = new SearchRequest(query)
    setTargetRepository(searchRequest)
    Try(client.search(searchRequest)) match {
      case Success(x) =>
        val searchResponse = x
        val instances = searchResponse.getInstances
        // Only the first match is used, so when several instances share a name, the first returned
        // by the client wins.
        if (instances == null || instances.isEmpty) None
        else Some(instances.get(0).getInstanceId)
      case Failure(x) =>
        logger.error( s"""${ErrorCodes.LIBRARY_ERR_PREFIX}_${ErrorCodes.INGEST_ERR_PREFIX}_${ErrorCodes.OMS_SEARCH_FAILURE} ${x.getMessage}""")
        throw new CatalogClientException(s"Searching metadata failed", x)
    }
  }

  /**
   * Runs a caller-supplied query and wraps each result in a MetaInstance; a null or empty result
   * gives an empty array, not an error.
   */
  def search(query: String):Array[MetaInstance] = {
    val searchRequest = new SearchRequest(query)
    setTargetRepository(searchRequest)
    Try(client.search(searchRequest)) match {
      case Success(x) =>
        val searchResponse = x
        val instances = searchResponse.getInstances
        if (instances == null || instances.isEmpty) Array.empty
        else instances.map { x => new MetaInstance(x) }.toArray
      case Failure(x) =>
        logger.error( s"""${ErrorCodes.LIBRARY_ERR_PREFIX}_${ErrorCodes.INGEST_ERR_PREFIX}_${ErrorCodes.OMS_SEARCH_FAILURE} ${x.getMessage}""")
        throw new CatalogClientException(s"Searching metadata failed", x)
    }
  }

  /**
   * Rebuilds a DataFrame from the SPARK_OPTIONS and DATA_FRAME_SCHEMA strings stored on the
   * instance. Errors raised after a successful fetch, such as JSON parse errors, are not wrapped
   * in CatalogClientException.
   */
  def load(uuid: String, sqlContext: SQLContext): Option[DataFrame] = {
    logger.info("loading/creating df from oms for " + uuid)
    val omInstanceId: OMInstanceId = new OMInstanceId
    omInstanceId.setId(uuid)
    setRepositoryId(omInstanceId)
    val getInstanceByIdRequest = new GetInstanceByIdRequest(omInstanceId)
    setTargetRepository(getInstanceByIdRequest)
    Try(client.getInstance(getInstanceByIdRequest)) match {
      case Success(x) =>
        val getInstanceByIdResponse = x
        val instance = getInstanceByIdResponse.getInstance
        logger.info("instance created from oms")
        val sparkOptions: String = instance.get(SPARK_OPTIONS).asInstanceOf[String]
        val dataFrameSchema: String = instance.get(DATA_FRAME_SCHEMA).asInstanceOf[String]

        val parsedOptions: JValue = parse(sparkOptions)
        // __packageName must be a JSON string; it names the format given to the DataFrameReader.
        val packageName = (parsedOptions \ "__packageName").asInstanceOf[JString].values
        val path: JValue = parsedOptions \ "__path"
        var dfr = sqlContext.read.format(packageName)
        logger.info(s"DataFrameReader created with package ${packageName}")
        implicit val formats = DefaultFormats

        // Every entry of the options object is read as a string-to-string map, so the whole object
        // must have string values.
        var extracted: Map[String, String] = Extraction.extract[Map[String, String]](parsedOptions)
        // The literal string "null" marks that no type or file format was found in the options.
        var connType: String = "null"
        var fileFormat: String = "null"
        for ((key, value) <- extracted) {
          // Write option keys are mapped to read keys, and keys mapping to EMPTY_VAL are dropped.
          // "type" is held back and set after the loop; "path" is given to load below from "__path".
          val readKeyForWrite = DWOptionsMapper().convertWriteOptionToRead(key)
          if (key == "type") {
            connType = value
          } else if (key != "path" && readKeyForWrite != DWOptionsMapper().EMPTY_VAL) {
            dfr = dfr.option(readKeyForWrite, value)
          }
          // Any key ending in "fileformat" sets the file format, whether or not it was also passed
          // to the reader.
          if (key.endsWith("fileformat")) {
            fileFormat = value
          }
        }

        // Schema inference is requested on every load, before the stored schema is applied below.
        dfr = dfr.option("source.inferschema", "1")
        // Adding source.jsonpath marker element for only certain connection types
        val jsonMarkerOptionTypes: Array[String] = Array("localfs", "amazons3", "softlayerobjectstorage", "bluemixobjectstorage", "hdfs-biginsights", "hdfs-hortonworks")
        // For example, file format "json" with type "hdfs-hortonworks" adds
        // source.jsonpath=markers, while "csv", or "json" with a type not in the list, adds
        // nothing.
        if (fileFormat == "json" && jsonMarkerOptionTypes.contains(connType)) {
          logger.debug(s"Adding jsonpath option for ${fileFormat} and ${connType}")
          dfr = dfr.option("source.jsonpath", "markers")
        }
        logger.debug(s"Creating dataframe from - dfSchema: ${dataFrameSchema} , path: ${path}, sparkOptions: ${sparkOptions}")
        // Set the type only when the options gave one
        if (connType != "null") {
        dfr = dfr.option("type", connType)
        }

        // A non-empty string __path is passed to load; an empty string, a missing key or a
        // non-string value loads without a path.
        val df: DataFrame = path match {
          case x: JString =>
            if (path.values.toString.isEmpty) {
              dfr.load()
            } else {
              dfr.load(path.values.toString)
            }
          case _ =>
            dfr.load()
        }

        // The loaded frame is reshaped to the stored JSON schema by json2schema before being
        // returned.
        Some(df.json2schema(dataFrameSchema, sqlContext))
      case Failure(x) =>
        logger.error( s"""${ErrorCodes.LIBRARY_ERR_PREFIX}_${ErrorCodes.INGEST_ERR_PREFIX}_${ErrorCodes.OMS_GET_INSTANCE_FAILURE} ${x.getMessage}""")
        throw new CatalogClientException(s"Getting entities from meta data failed", x)
    }
  }

  /**
   * Registers the tags that are not yet known as trait types and adds all of them to the entity.
   *
   * @param omInstanceId   The entity to tag
   * @param tags The desired tags.
   */
  private def ensureTags(omInstanceId: OMInstanceId, tags: Array[String]): Unit = {
    // Each tag becomes a trait type in omsPackage. Missing trait types are registered together in
    // one request, then each trait is added to the instance in its own request, and the first
    // failure stops the rest.
    val omsTags = tags.map(x => new OMTraitType(omsPackage, x))

    val registeredTypes = listTypes()

    // Traits are compared by type id against the listed types, so tags that already exist are not
    // registered again.
    val tagsToRegister = omsTags.filter(x => !registeredTypes.contains(x.getTypeId))
    if (!tagsToRegister.isEmpty) {
      val registerTypesRequest = new RegisterTypesRequest
      setTargetRepository(registerTypesRequest)
       tagsToRegister.foreach(  x =>  registerTypesRequest.addTraitToRegister(x))
      Try(client.registerTypes(registerTypesRequest)) match {
        case Success(_) =>
        case Failure(x) =>
          logger.error(s"""${ErrorCodes.LIBRARY_ERR_PREFIX}_${ErrorCodes.INGEST_ERR_PREFIX}_${ErrorCodes.OMS_REGISTER_TYPES_FAILURE} ${x.getMessage}""")
          throw new CatalogClientException(s"Registering entities in metadata failed", x)
      }
    }
    // Every tag is added, including ones registered before, because registering a trait type does
    // not attach it to this instance.
    omsTags.foreach { x =>
        val addTraitRequest = new AddTraitRequest
        setTargetRepository(addTraitRequest)
        addTraitRequest.setTraitToAdd(x.getTraitId)
        addTraitRequest.setObjectToUpdate(omInstanceId)
        Try(client.addTrait(addTraitRequest)) match {
          case Success(_) =>
          case Failure(x) =>
            logger.error(s"""${ErrorCodes.LIBRARY_ERR_PREFIX}_${ErrorCodes.INGEST_ERR_PREFIX}_${ErrorCodes.OMS_ADD_TRAIT_FAILURE} ${x.getMessage}""")
            throw new CatalogClientException(s"Adding entities in metadata failed", x)
    }}
  }

  /**
   * Get tags on the immediate parents of the entity
   * @param superTypes the parent ids
   * @return the distinct tags of the parents
   */
  private def getParentTags(superTypes: Array[String]): Array[String] = {
    // Fetches each parent and collects its traits; distinct removes tags shared by several
    // parents, and any failed fetch aborts the whole call.
    superTypes.flatMap{case x =>
      val omInstanceId = new OMInstanceId
      omInstanceId.setId(x)
      setRepositoryId(omInstanceId)
      val getInstanceByIdRequest = new GetInstanceByIdRequest(omInstanceId)
      setTargetRepository(getInstanceByIdRequest)
      Try(client.getInstance(getInstanceByIdRequest)) match {
      case Success(x) =>
        val getInstanceByIdResponse = x
        getInstanceByIdResponse.getInstance.getTraits.toSet
      case Failure(x) =>
        logger.error(s"""${ErrorCodes.LIBRARY_ERR_PREFIX}_${ErrorCodes.INGEST_ERR_PREFIX}_${ErrorCodes.OMS_GET_INSTANCE_FAILURE} ${x.getMessage}""")
        throw new CatalogClientException(s"Getting entities from metadata failed", x)
    }}.distinct
  }

  /**
   * Combine the given tags with all tags inherited from the parents
   * @param tags the tag names
   * @param parents the parent ids
   * @return the distinct combined tags
   */
  private def combineTags(tags: Array[String], parents: Array[String]): Array[String] = {
    (tags ++ getParentTags(parents)).distinct
  }

  /**
   * Sets one attribute on the instance with this uuid and returns Unit; a client failure is logged
   * and rethrown.
   */
  def update(uuid: String, key: String, value: String) = {
    val omInstanceId = new OMInstanceId
    omInstanceId.setId(uuid)
    setRepositoryId(omInstanceId)

    val updateInstanceAttributeRequest = new UpdateInstanceAttributeRequest(omInstanceId, key, value)
    setTargetRepository(updateInstanceAttributeRequest)
    Try(client.updateInstance(updateInstanceAttributeRequest)) match {
      case Success(_) =>
      case Failure(x) =>
        logger.error( s"""${ErrorCodes.LIBRARY_ERR_PREFIX}_${ErrorCodes.INGEST_ERR_PREFIX}_${ErrorCodes.OMS_UPDATE_INSTANCE_FAILURE} ${x.getMessage}""")
        throw new CatalogClientException(s"Updating entities in metadata failed", x)
    }
  }

  /**
   * A successful fetch always returns Some and a failure throws, so this method never returns
   * None.
   */
  def getInstance(uuid: String): Option[IOMInstance] = {
    val omInstanceId: OMInstanceId = new OMInstanceId
    omInstanceId.setId(uuid)
    setRepositoryId(omInstanceId)
    val getInstanceByIdRequest = new GetInstanceByIdRequest(omInstanceId)
    setTargetRepository(getInstanceByIdRequest)
    Try(client.getInstance(getInstanceByIdRequest)) match {
      case Success(x) =>
        val getInstanceByIdResponse = x
        val instance = getInstanceByIdResponse.getInstance
        Some(instance)
      case Failure(x) =>
        logger.error(s"""${ErrorCodes.LIBRARY_ERR_PREFIX}_${ErrorCodes.INGEST_ERR_PREFIX}_${ErrorCodes.OMS_GET_INSTANCE_FAILURE} ${x.getMessage}""")
        throw new CatalogClientException(s"Getting entities from metadata failed", x)
    }
  }
}
